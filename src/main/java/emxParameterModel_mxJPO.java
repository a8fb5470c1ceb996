import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.parameter_interfaces.IPlmParameter;
import com.lanvebex.parameter_interfaces.ParameterInterfacesServices;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.framework.ui.CreateProcessCallable;
import com.matrixone.apps.framework.ui.ProgramCallable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;

public class emxParameterModel_mxJPO {

	/**
	 * empty default constructor
	 * @param context The eMatrix <code>Context</code> object
	 * @param args An array of String arguments for this method
	 * @throws Exception if the operation fails
	 */
	public emxParameterModel_mxJPO (Context context, String[] args) throws Exception {}	


	/**
	 * main method.
	 * @param context The eMatrix <code>Context</code> object
	 * @param args An array of String arguments for this method
	 * @throws Exception if the operation fails
	 * @return integer
	 */
	public int mxMain(Context context, String[] args) throws Exception {
		return 1;
	}
	
	@ProgramCallable
	public int checkSubjectivityValues(Context context, String[] args) throws Exception {
		final String busId = args[0];
		final String interfaces = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump $3", new String[]{busId,"interface","|"});
		
		boolean found = false;
		final String[] tokens = interfaces.split("\\|");
		for(int i = 0; i < tokens.length && ! found; i++) {
			found = "SubjectivityParameter".equals(tokens[i]);
		}
		
		if(found) {
			final String ranges = args[1];
			final String[] rangeTokens = ranges.split("\u0007");
			boolean result = false;
			
			result = rangeTokens.length == 3;
			result = result || rangeTokens.length == 5;
			result = result || rangeTokens.length == 7;
			
			if(! result) {
				final String i18nFile = "emxParameterStringResource";
	    		final String language = context.getSession().getLanguage();
	    		final String msg = EnoviaResourceBundle.getProperty(context, i18nFile, new Locale(language), "emxParameter.Subjectivity.NbOfValuesError");
				throw new Exception(msg);
			}
		}
		
		return 0;
	}
	
	@ProgramCallable
	public int setRange(Context context, String[] args) throws Exception {
		final String attributeName = args[1];
		final String newValue = args[2];
		final String[] sNewValue = newValue.split(" ");
	    
		double valNewValue = 0.0;
		if(sNewValue.length > 0) {
			try {
				valNewValue = Double.parseDouble(sNewValue[0]);
				if(sNewValue.length > 1) {
					final String unit = sNewValue[1]; 
					if(unit.equals("PERCENTAGE")||unit.equals("%")) {
						valNewValue/=100;
					}
				}
			} catch(NumberFormatException e) {
				
			}
		}

		final String i18nFile = "emxParameterStringResource";
    		final String language = context.getSession().getLanguage();
    		final String i18nError = EnoviaResourceBundle.getProperty(context, i18nFile, new Locale(language), "emxParameter.Objective.SubunitaryError");
		if(valNewValue < 0.0 || valNewValue > 1.0) {
			String label;
			if(attributeName.contains("Probability")) {
				label = EnoviaResourceBundle.getProperty(context, i18nFile, new Locale(language), "emxParameter.Objective.Probability");
			} else {
				label = EnoviaResourceBundle.getProperty(context, i18nFile, new Locale(language), "emxParameter.Objective.Confidence");
			}
			
			throw new Exception(label + " " + i18nError);
		}
		
		
		return 0;
	}
    
    
    @CreateProcessCallable
    public Map<String, String> createComposedParameter(Context context, String[] args) throws Exception {
    	final Map<String, String> returnMap = new HashMap<String, String>();
    	
    	try {
    		final HashMap programMap = (HashMap) JPO.unpackArgs(args);
            
            final String parentOid = (String) programMap.get("parentOID");

            final String dimension = (String) programMap.get("Dimension");
    		final String valuationTypeIndex = (String) programMap.get("ValuationType");

    		final String strIsNameAuto = (String)programMap.get("autoNameChecked");
    		final String parameterName;
    		
    		if (null == strIsNameAuto || strIsNameAuto.isEmpty() || Boolean.parseBoolean(strIsNameAuto)) {
    			parameterName = "";
    		}
    		else {
    			parameterName = (String) programMap.get("Name");
    		}
    		
    		IPlmParameter.PLMParm_ValuationType valuationType = IPlmParameter.PLMParm_ValuationType.NONE;
    		
    		try {
    			valuationType = IPlmParameter.PLMParm_ValuationType.values()[Integer.parseInt(valuationTypeIndex)];
    		} catch(Exception ex) {
    			// default
    			valuationType = IPlmParameter.PLMParm_ValuationType.SIMPLE;
    		}
    		
    		final IKweType dimensionType = KweInterfacesServices.getKweDictionary().findType(context, dimension);
    		final IPlmParameter parameter = ParameterInterfacesServices.getPlmParameterUtilities().aggregateNewPLMParam(context, parentOid, parameterName, dimensionType, valuationType);
    		
    		if(parameter == null) {
    			throw new Exception ("The creation of a composed parameter failed");
    		}
    		
    		returnMap.put("id", parameter.getId(context));
    		return returnMap;
    	}  catch (Exception e) {
    		throw e;
    	}
    	
    }
}
