// Stand-in for the PLM server's API (in memory), written from its callers: the server program
// that stamps an object as updated.

import matrix.db.Context;
import matrix.db.StandInDatabase;

/**
 * Server program "emxSetUpdatestampTrigger". Its stamps are read back with
 * StandInDatabase.getUpdateStamp(id).
 */
public class emxSetUpdatestampTrigger_mxJPO {

	public emxSetUpdatestampTrigger_mxJPO(Context context, String[] args) {
	}

	/**
	 * Stamps the object args[0] (object id or physical id) as updated.
	 *
	 * @return 0
	 * @throws Exception if the object does not exist
	 */
	public int setBusUpdatestamp(Context context, String[] args) throws Exception {
		if (null == args || args.length < 1) {
			throw new Exception("setBusUpdatestamp needs the id of the object to stamp");
		}
		StandInDatabase.setUpdateStamp(context, args[0]);
		return 0;
	}
}
