// Stand-in for the completion framework's Java procedure interface, written from its implementers.
package com.lanvebex.i3dx.completion.procedure;

import java.util.List;

import matrix.db.Context;

/**
 * A completion procedure: from the physical ids of parent objects, gives the physical ids of the
 * objects to complete them with.
 */
public interface CompletionJava {

	/**
	 * @param context the session
	 * @param parentPids physical ids of the parent objects
	 * @param args extra arguments of the procedure
	 * @return the physical ids found
	 */
	List<String> main(Context context, List<String> parentPids, List<String> args) throws Exception;
}
