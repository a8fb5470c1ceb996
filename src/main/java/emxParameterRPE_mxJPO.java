import com.matrixone.apps.domain.util.PropertyUtil;

import matrix.db.Context;

/**
 * Reads the run-time program environment (RPE) variables that the parameter code sets in the
 * session while it runs an operation of its own, so that the triggers leave that operation alone.
 */
public class emxParameterRPE_mxJPO {

	/**
	 * Set while the parameter code revises parameters itself
	 */
	public static final String RPE_REVISION = "PLMParameterRevision";

	/**
	 * Set while the parameter code runs an operation on parameters
	 */
	public static final String RPE_PARAMETER = "PLMParameterInProgress";

	public emxParameterRPE_mxJPO(Context context) {
	}

	public emxParameterRPE_mxJPO(Context context, String[] args) {
	}

	/**
	 * @return true when the revision RPE variable is set; the arguments are not read
	 */
	public boolean isRevisionParamRPESet(Context context, String[] args) throws Exception {
		return isRPESet(context, RPE_REVISION);
	}

	/**
	 * @return true when the parameter RPE variable is set; the arguments are not read
	 */
	public boolean isParamRPESet(Context context, String[] args) throws Exception {
		return isRPESet(context, RPE_PARAMETER);
	}

	private static boolean isRPESet(Context context, String name) throws Exception {
		final String value = PropertyUtil.getRPEValue(context, name, true);
		return null != value && !value.isEmpty();
	}
}
