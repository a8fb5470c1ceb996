/*
 * Static helper layer for the parameter modeler on the ENOVIA platform. Per-user preferences are
 * stored as admin properties on the current person and read back to choose display units and
 * default magnitude lists. Those names are resolved against the KWE dictionary, where a magnitude
 * name and its parameter interface name differ only by PARAMETER_STRING. Numeric helpers convert
 * values between a unit and MKS, round them to nine decimals and check ranges, tolerances and
 * precisions with epsilon comparisons. Database helpers run MQL commands and QueryParams selects
 * for interfaces, relationships, attributes and the current transaction report. The only instance
 * state is a lazily created singleton that caches whether two relationships are compositional.
 */
package com.lanvebex.parameter_modeler;

import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.parameter_interfaces.PLMParm_RangeStatus;
import com.lanvebex.parameter_interfaces.ParameterInterfacesServices;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.PropertyUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Policy;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class PlmParameterPrivateServices
{
	/**
	 * Ancestor interface name; isAPLMParameterInterface accepts a type only if it is a kind of
	 * this interface and its name contains PARAMETER_STRING.
	 */
	public static final String ITF_ANCESTER                 = "PlmParameterMagnitude";
	/**
	 * <b>type:</b> Policy<br>
	 */
	public static final String POLICY_PLMPARAMETER 			= "Parameter";
	public static final String POLICY_PLMPARAMETERAGGREGATION  = "ParameterAggregation";
	public static final String POLICY_PLMPARAMETERCOMPOSITION  = "ParameterCompositionPolicy";
	/**
	 * <b>type:</b> Type<br>
	 */
	public static final String TYPE_PARPARAMETER        = "PARParameter";
	public static final String TYPE_PLMPARAMETER        = "PlmParameter";
	public static final String TYPE_COMPUTEDPARAMETER   = "ComputedParameter";
	public static final String TYPE_PARAMETERPORT       = "ParameterPort";
	public static final String TYPE_COMPOSEDPARAMETER   = "ComposedParameter";
	public static final String TYPE 						= "type";
	public static final String TYPE_REQUIREMENT			= "Requirement";
	/**
	 * <b>type:</b> Relationship<br>
	 */
	public static final String RELATIONSHIP_PARAMETER_USAGE = "ParameterUsage";
	public static final String RELATIONSHIP_PARAMETER_AGGREGATION = "ParameterAggregation";
	public static final String RELATIONSHIP_PARAMETER_ASSIGNEMENT = "ParameterAssignement";
	public static final String RELATIONSHIP_PARAMETER_COMPOSITION = "ParameterComposition";

	/**
	 * <b>type:</b> State<br>
	 */
	public static final String STATE_RELEASED               = "Released";
	/**
	 * <b>type:</b> State<br>
	 */
	public static final String STATE_OBSOLETE               = "Obsolete";
	public static final String STATE_EXISTS                 = "Exists";

	public static final String IF_SPECIFICATION             = "Specification";
	/**
	 * <b>type:</b> Interface<br>
	 */
	public static final String IF_OBJECTIVE 				= "ParameterObjective";
	public static final String OBJ_TARGET = "Target";
	public static final String OBJ_MIN = "Minimize";
	public static final String OBJ_MAX = "Maximize";
	/**
	 * <b>type:</b> Attribute<br>
	 */
	public static final String MAX_PROPERTY                 = "MaxRangeProperty";
	/**
	 * <b>type:</b> Attribute<br>
	 */
	public static final String MIN_PROPERTY                 = "MinRangeProperty";
	/**
	 * <b>type:</b> Attribute<br>
	 */
	public static final String ATTR_VALUE_SET               = "ValueSet";
	/**
	 * <b>type:</b> attribute<br>
	 */
	public static final String ATTR_TITLE                   = "Title";

	/**
	 * <b>type:</b> attribute<br>
	 */
	public static final String ATTR_SEQUENCE_ORDER                   = "SequenceOrder";

	/**
	 * <b>type:</b> attribute<br>
	 */
	public static final String ATTR_TREE_ORDER                   = "TreeOrder";

	/**
	 * <b>type:</b> attribute<br>
	 */
	public static final String ATTR_PARAM_USAGE_DESCRIPTION   = "ParameterUsageDescription";
	public static final String ATTR_DISPLAY_UNIT            = "PlmParamDisplayUnit";
	public static final String ATTR_VAL_TYPE = "PlmParamValuationType";
	public static final String ATTR_ROLE = "PlmParamRole";

	public static final String ITF_FORMATTEDSTRING          = "FormattedStringParameter";
	public static final String ITF_RGBFORMATTEDSTRING = "RGBFormattedStringParameter";
	public static final String ITF_CMYKFORMATTEDSTRING = "CMYKFormattedStringParameter";
	public static final String ITF_HEXFORMATTEDSTRING = "HEXFormattedStringParameter";
	public static final String ATTR_FORMAT_PATTERN = "FormatPattern";
	public static final String ATTR_FORMAT_MIN = "FormmattedStringMinValue";
	public static final String ATTR_FORMAT_MAX = "FormmattedStringMaxValue";
	public static final String ITF_SUBJECTIVE               = "SubjectivityParameter";
	public static final String ATTR_SUBJ_REFERENCE          = "SubjectivityReference";
	public static final String ATTR_NB_SUBJ_VALUES          = "nbSubjectivityValues";
	public static final String ATTR_TOLERANCE_SET = "PlmParamToleranceSet";
	public static final String ATTR_PRECISION_SET = "PlmParamPrecisionSet";
	public static final String ATTR_TOLERANCE_MIN = "PlmParamToleranceMin";
	public static final String ATTR_TOLERANCE_MAX = "PlmParamToleranceMax";
	public static final String ATTR_PRECISION_MIN = "PlmParamPrecisionMin";
	public static final String ATTR_PRECISION_MAX = "PlmParamPrecisionMax";
	public static final String stringResourceFile           = "emxParameterStringResource";
	public static final String interfaceSelectClause = "interface.name";
	public static final String frameworkResourceFile 		= "emxFrameworkStringResource";
	/**
	 * Resource bundle base name read with the session language by isPLMNewParameterAvailable and
	 * getDefaultMagnitudes; defaultTypesProperty below is the key holding the comma-space
	 * separated magnitude list.
	 */
	public static String propertiesFile = "emxParameter";
	public static String defaultTypesProperty = "emxParameter.CreationPanel.TypesList";
	public static String mqlItfList = "list interface *Parameter where type==PlmParameter";
	/**
	 * Suffix copied from ParameterInterfacesServices when the class loads; appending it turns a
	 * magnitude name into its parameter interface name, and removing it with replace does the
	 * reverse.
	 */
	public static String PARAMETER_STRING                   = ParameterInterfacesServices.PARAMETER_STRING;
	public static final String PLMNewIsAvailable			= "emxParameter.Configuration.PLMNewIsAvailable";
	public static final String VALUE_SUFFIX                 = "ParameterValue";
	public static final String MIN_SUFFIX                   = "MinValue";
	public static final String MAX_SUFFIX                   = "MaxValue";
	public static final String MULTI_SUFFIX		   = "MultiValue";
	public static final String PROBABILITY_ATTRIBUTE 		= "ObjectiveProbability";
	public static final String CONFIDENCE_ATTRIBUTE  		= "ConfidenceLevel";
	public static final String RPE_CompositionActivation	= "PLMParameterComposition";


	/**
	 * magnitudes without units
	 */
	public static final List<String> _DimensionsWithoutUnits = new ArrayList<String>(Arrays.asList(new String[] { "Boolean", "String", "Integer", "Real" }));
	/**
	 * Select keys that getAttributesFromIDs always adds to the selects, so every returned map can
	 * be searched by id or physicalid with getMap.
	 */
	public static final String _OID               = "id";
	public static final String _PID               = "physicalid";
	/**
	 * Holds the last value read by isUserAgent; each call overwrites it before comparing.
	 */
	private static String _UserAgent = "";
	/**
	 * Both flags are filled once by the private constructor and then served by the static
	 * accessors for as long as the singleton lives.
	 */
	private boolean _isParamAggrRelCompositional = false;
	private boolean _isParamCompRelCompositional = false;
	/**
	 * Created on the first getInstance call, so the context passed then decides both cached flags
	 * for all later callers.
	 */
	private static PlmParameterPrivateServices _this = null;

	/**
	 * Lazily builds the singleton, which runs two MQL queries once; later calls return the same
	 * instance whatever context they pass.
	 */
	private static PlmParameterPrivateServices getInstance(Context context) {
		if (null == _this) {
			_this = new PlmParameterPrivateServices(context);
		}
		return _this;
	}

	/**
	 * Reads the compositional flag of the aggregation and composition relationships;
	 * isRelCompositional turns any query failure into false, so construction itself does not fail.
	 */
	private PlmParameterPrivateServices(Context context) {
		_isParamAggrRelCompositional = isRelCompositional(context, RELATIONSHIP_PARAMETER_AGGREGATION);
		_isParamCompRelCompositional = isRelCompositional(context, RELATIONSHIP_PARAMETER_COMPOSITION);
	}

	/**
	 * Blocks construction without a context by always throwing.
	 */
	private PlmParameterPrivateServices() throws Exception {
		throw new Exception("PlmParameterPrivateServices not supported");
	}

	/**
	 * Set a personal property.
	 * @param context - the user to whom the property is to be added
	 * @param name - the name of the property to be added
	 * @param value - the value of the property to be added
	 * @throws FrameworkException - the property will not be set if an exception is thrown from this method
	 */
	public static void setPreference(Context context, String name, String value) throws FrameworkException
	{
		// Stores the value as an admin property on the person object of the context user, so it is
		// per user; getPreference reads the same property back.
		PropertyUtil.setAdminProperty(context, "person", context.getUser(), name, value);
	}


	/**
	 * Reads a per-user property written by setPreference; this file reads the keys
	 * preference_DisplayUnits and preference_DimensionsList.
	 */
	public static String getPreference(Context context, String name) throws FrameworkException
	{
		return PropertyUtil.getAdminProperty(context, "person", context.getUser(), name);

	}

	/**
	 * Boolean.valueOf returns true only when the configured text equals "true" ignoring case; any
	 * other text gives false.
	 */
	public static boolean isPLMNewParameterAvailable(Context context) throws Exception {
		String language =context.getSession().getLanguage();
		return Boolean.valueOf(EnoviaResourceBundle.getBundle(context,propertiesFile,language).getString(PLMNewIsAvailable));
	}

	/**
	 * This method is used to retrieve the preferred unit for the given magnitude
	 * Based on the User settings or on the default unit of the magnitude.
	 * @param context
	 * @param magnitudeName the name of the magnitude
	 * @return the preferred unit
	 */
	public static IKweUnit getPreferredUnit(Context context, String magnitudeName) {
		// Result stays null for the four simple magnitudes, for magnitudes the dictionary does not
		// know and when an exception is caught.
		IKweUnit preferredUnit = null;
		String displayUnitName = "";
		StringList listSimpleMagnitudes = new StringList();
		listSimpleMagnitudes.add("Boolean");
		listSimpleMagnitudes.add("Integer");
		listSimpleMagnitudes.add("Real");
		listSimpleMagnitudes.add("String");
		try {
			// The dictionary lookup uses the name without the suffix, while the preference scan
			// further down compares against magnitudeName exactly as passed.
			String magnitudeNameString = magnitudeName.replace(PARAMETER_STRING, "");
			// simple magnitudes have no units
			if (!listSimpleMagnitudes.contains(magnitudeNameString)) {
				IKweDictionary dictionary = KweInterfacesServices.getKweDictionary();
				IKweMagnitude theKweMagnitude = dictionary.findMagnitude(context, magnitudeNameString);
				if (null != theKweMagnitude) {
					IKweUnit[] listUnits = PlmParameterMagnitudeServices.getUnits(theKweMagnitude);
					// Check the preference to see if the current magnitude has a display unit set
					String preference = getPreference(context,"preference_DisplayUnits");
					if (null != preference && !preference.isEmpty()) {
						// the preference is built as follow: magnitude:unitSymbol,
						StringTokenizer st = new StringTokenizer(preference, ",");
						// The loop ends at the first token whose magnitude part matches; tokens
						// that do not split into exactly two parts on ":" are ignored.
						while (st.hasMoreTokens() && displayUnitName.isEmpty()) {
							String magnitudeUnit[] = st.nextToken().split(":");
							if (magnitudeUnit.length==2){
								if(magnitudeUnit[0].equals(magnitudeName)) {
									displayUnitName = magnitudeUnit[1];
								}
							}
						}
						if (null != displayUnitName && !displayUnitName.isEmpty()) {
							// test the units
							boolean searchInProgress        = true;
							// The first unit of the magnitude whose symbol equals the preferred
							// symbol wins; if no symbol matches, the MKS fallback below applies.
							for (Iterator<IKweUnit> iterator = Arrays.asList(listUnits).iterator(); iterator.hasNext() && searchInProgress; ) {
								IKweUnit iKWEUnit      = iterator.next();
								if (null != iKWEUnit && displayUnitName.equals(iKWEUnit.getSymbol())) {
									searchInProgress = false;
									preferredUnit = iKWEUnit;
								}
							}
						}
					}
					// if no preferred unit is found, use the MKS unit
					if (null == preferredUnit) {
						// Reached both when there is no preference for this magnitude and when the
						// preferred symbol is not among the magnitude's units.
						preferredUnit = theKweMagnitude.getMKSUnit();
					}
				}
			}
		} catch (Exception ex) {
			// Errors are printed and swallowed, so callers only see the unit found up to that
			// point, usually null.
			ex.printStackTrace();
		}

		return preferredUnit;
	}

	/**
	 * get list of default dimensions given by preferences 'DimensionsList'.
	 * If the value of DimensionsList is null or empty, then dimensions are extracted from the 'defaultTypesProperty' property of 'propertiesFile'
	 * and the returned magnitude names are suffixed with the stringParameter
	 * @param context user, ctx
	 * @return list of string representing magnitudes
	 * @throws Exception Exception may be thrown if type properties cannot be accessed.
	 */
	public static StringList getDefaultMagnitudes(Context context) throws Exception {
		// Preference entries are returned unchanged, while fallback entries from the resource
		// bundle get PARAMETER_STRING appended; callers get parameter names only if the preference
		// already stores them that way.
		StringList listMagnitudes = new StringList();
		String preference = getPreference(context, "preference_DimensionsList");

		// The preference is split on ";", so "A;B" gives two entries; nothing is trimmed, so "A;
		// B" keeps the leading space on "B".
		if (null != preference && !preference.isEmpty()){
			// the preference lists magnitude names separated by ";"
			String[] magnitudes = preference.split(";");
			for (int i = 0; i < magnitudes.length; i++) {
				listMagnitudes.add(magnitudes[i]);
			}
		} else {
			try {
				String language = context.getSession().getLanguage();
				// The property is split on ", " exactly, so a comma without a following space
				// leaves two names joined in one entry; empty entries are skipped.
				String[] magnitudes = EnoviaResourceBundle.getBundle(context,propertiesFile,language).getString(defaultTypesProperty).split(", ");
				if (null != magnitudes) {
					for (String magnitude : magnitudes) {
						if (null != magnitude && !magnitude.isEmpty()) {
							listMagnitudes.add(magnitude + PARAMETER_STRING);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}

		return listMagnitudes;
	}

	/**
	 * get all available magnitudes from parameter modeler dictionary sorted by NLS name
	 * and give a preferred in KWE Unit for each magnitude selected by user preferences for each magnitude,
	 * if there is no preferred Unit for a magnitude take default MKS unit,
	 *
	 * @param context user, ctx
	 * @return TreeMap with key: magnitude name (suffixed with PlmParameter String) value: the preferred unit.
	 * @throws Exception Exception may be thrown if type properties cannot be accessed. the preferences.
	 */
	public static TreeMap<String, IKweUnit> getAllMagnitudesWithDisplayUnit(Context iContext) throws Exception {

		// The result merges two sources: preference entries are added first, then every remaining
		// non-simple dictionary magnitude is added with its MKS unit.
		IKweDictionary kweDico = KweInterfacesServices.getKweDictionary();

		// Create a TreeMap sorting the magnitude name
		TreeMap<String, IKweUnit> mapMagnitudePreferedUnit = new TreeMap<>(new Comparator<String>() {
			@Override
			public int compare(String firstMagnitudeName, String secondMagnitudeName) {
				String nlsFirst = "";
				String nlsSecond = "";
				try {
					nlsFirst = ParameterInterfacesServices.getDimensionNLS(iContext,firstMagnitudeName);
					nlsSecond = ParameterInterfacesServices.getDimensionNLS(iContext,secondMagnitudeName);
				} catch (Exception e) {
				}
				if ((null == nlsFirst) || nlsFirst.isEmpty()) {
					nlsFirst = firstMagnitudeName;
				}
				if ((null == nlsSecond) || nlsSecond.isEmpty()) {
					nlsSecond = secondMagnitudeName;
				}
				return nlsFirst.compareTo(nlsSecond);
			}
		});
		try {
			// Entries look like name:symbol separated by commas; each part is trimmed, and entries
			// without exactly one ":" are skipped.
			String preference = getPreference(iContext, "preference_DisplayUnits");
			// get all the magnitudes defined in parameter modeler dictionary
			Map<String, IKweMagnitude> allMagnitudes = kweDico.getMagnitudes(iContext);
			if (null != preference && !preference.isEmpty()) {
				// the preference are built as follow: magnitude:unitSymbol,magnitude:unitSymbol,...
				StringTokenizer magnitudeSt = new StringTokenizer(preference, ",");
				while (magnitudeSt.hasMoreTokens()) {
					String magnitudeUnit[] = magnitudeSt.nextToken().split(":");
					if (magnitudeUnit.length == 2) {
						String magnitudeName = magnitudeUnit[0].trim();
						String unitSymbol = magnitudeUnit[1].trim();

						if (null != magnitudeName && !magnitudeName.isEmpty() && null != unitSymbol) {
							// The suffix is removed only for the dictionary lookup; the map key
							// keeps the name as written in the preference.
							IKweMagnitude kweMagnitude = kweDico.findMagnitude(iContext, magnitudeName.replace(PARAMETER_STRING,""));
							// get all unit of found magnitude
							IKweUnit listUnits[] = PlmParameterMagnitudeServices.getUnits(kweMagnitude);
							IKweUnit displayUnit = null;
							boolean searchInProgress = true;
							// search Unit on list unit of magnitude
							for (Iterator<IKweUnit> iterator = Arrays.asList(listUnits).iterator(); iterator.hasNext() && searchInProgress; ) {
								IKweUnit iKWEUnit = iterator.next();
								if (null != iKWEUnit && unitSymbol.equals(iKWEUnit.getSymbol())) {
									searchInProgress = false;
									displayUnit = iKWEUnit;
								}
							}
							// unit not found in the knownUnit list of the selected magnitude
							if (null == displayUnit) {
								// get Unit in kwe dictionary
								displayUnit = kweDico.findUnitBySymbol(iContext, unitSymbol);
							}

							// The preferred symbol is first searched among the magnitude's own
							// units and then anywhere in the dictionary; if neither finds it, the
							// preference entry is dropped and the magnitude later gets its MKS
							// unit.
							if (null != displayUnit) {
								mapMagnitudePreferedUnit.put(magnitudeName, displayUnit);
							}
						}
					}
				}
			}
			StringList listSimpleMagnitudes = new StringList();
			listSimpleMagnitudes.add("Boolean");
			listSimpleMagnitudes.add("Integer");
			listSimpleMagnitudes.add("Real");
			listSimpleMagnitudes.add("String");
			//loop on all magnitudes to set the MKS unit if no preferred unit is set
			for (Map.Entry<String, IKweMagnitude> magnitudeEntry : allMagnitudes.entrySet()) {
				IKweMagnitude kweMagnitude = magnitudeEntry.getValue();
				if (null != kweMagnitude) {
					String magnitudeName = kweMagnitude.getName();
					String magnitudeParameterName = magnitudeName + PARAMETER_STRING;
					// The key is built with PARAMETER_STRING, so a preference entry stored under
					// the same suffixed name blocks the MKS default; simple magnitudes never get
					// an entry.
					if (!listSimpleMagnitudes.contains(magnitudeName) && !mapMagnitudePreferedUnit.containsKey(magnitudeParameterName)) {
						IKweUnit displayUnit = kweMagnitude.getMKSUnit();
						if (null != displayUnit) {
							mapMagnitudePreferedUnit.put(magnitudeParameterName, displayUnit);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return mapMagnitudePreferedUnit;
	}

	/**
	 * Returns the forbidden characters found in the parameter's name as a space-prefixed list, or
	 * an empty string when none occur; a FrameworkException is returned as its message text
	 * instead of being thrown.
	 */
	public static String checkName(Context context, String paramOID) throws Exception {
		try {
			String result = "";
			// The configured list is split on single spaces, and each token is handled according
			// to its length below.
			String[] badChars = EnoviaResourceBundle.getProperty(context, "emxFramework.Javascript.NameBadChars").split(" ");
			PlmParameter param=new PlmParameter(context,paramOID);
			String paramName=param.getInfo(context,"name");
			for (int i = 0; i < badChars.length; i++) {
				// For a two-character token only the second character is searched in the name; the
				// whole token is reported only when that character is a backslash, otherwise just
				// the character is.
				if (badChars[i].length() == 2) {
					if (paramName.contains(badChars[i].substring(1))) {
						if (badChars[i].substring(1).equals("\\")) {
							result = result + " " + badChars[i];
						} else {
							result = result + " " + badChars[i].substring(1);
						}
					}
				} else if (badChars[i].length() == 1) {
					if (paramName.contains(badChars[i])) {
						result = result + " " + badChars[i];
					}
				}
			}
			return result;
		} catch (FrameworkException ex) {
			ex.printStackTrace();
			return ex.getMessage();
		}

	}

	/**
	 * get list of magnitudes names : return list of dimensions minus subjectivity and text Format magnitudes
	 * @param context user, ctx
	 * @return list of string representing magnitude names
	 * @throws Exception Exception may be thrown if mql list interface*Parameter fails
	 */
	public static StringList getAllDimensions(Context context) throws Exception
	{
		return getAllDimensions(context, false);
	}

	/**
	 * With the flag false, the subjectivity interface and every interface whose name ends with the
	 * formatted-string name are left out of the result.
	 */
	public static StringList getAllDimensions(Context context, boolean includeSubjectiveAndFormatted) throws Exception
	{
		StringList listMagnitude = new StringList();

		try {
			//list the non abstract parameter interfaces deriving from PlmParameterMagnitude
			MQLCommand mqlcmd = new MQLCommand();

			// The MQL lists non-abstract interfaces whose names end in Parameter and that derive
			// from PlmParameterMagnitude; dump "|" puts "|" between fields and each row on its own
			// line.
			mqlcmd.executeCommand(context, "list interface $1 where $2 select $3 dump $4",
					new String[]{"*Parameter", "abstract==FALSE && kindof==PlmParameterMagnitude", "name", "|"});
			String mqlResult = mqlcmd.getResult();
			// Splitting on both "|" and newline yields one name per token whatever the row layout,
			// and blank tokens are dropped after trimming.
			StringTokenizer mqlResultToken = new StringTokenizer(mqlResult, "|\n");
			while (mqlResultToken.hasMoreTokens()) {

				String magnitudeName = mqlResultToken.nextToken().trim();
				if (null != magnitudeName && magnitudeName.length() > 0) {
					if(includeSubjectiveAndFormatted || (!magnitudeName.equals(ITF_SUBJECTIVE) && !magnitudeName.endsWith(ITF_FORMATTEDSTRING))) {
						listMagnitude.add(magnitudeName);
					}
				}
			}
			// Sorted so callers get a stable order; exceptions are printed and rethrown.
			listMagnitude.sort();
			return listMagnitude;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Builds a typed KWE value from text; the kind tests run in order and the first match wins, so
	 * Magnitude is tested before Real and a type matching both becomes a dimension value.
	 */
	public static IKweValue createKweValueFromString(Context context, IKweType type, String value) {
		IKweValue iKWEValue = null;
		IKweValueFactory valueFactory = KweInterfacesServices.getKweValueFactory();

		// An empty value is accepted only for String kinds, so "" gives an empty string value but
		// null for every other kind; a null value is not checked here.
		if ((null == type) || (null == valueFactory) || (value.isEmpty() && !type.isaKindOf("String"))) {
			return null;
		}
		// Boolean.parseBoolean gives true only for "true" ignoring case, so "yes" or "1" become
		// false; the Integer and Double parsers throw NumberFormatException on bad text.
		if (type.isaKindOf("Boolean")) {
			boolean bVal = Boolean.parseBoolean(value);
			iKWEValue = valueFactory.createBoolean(context, bVal);
		} else if (type.isaKindOf("String")) {
			iKWEValue = valueFactory.createString(context, value);
		} else if (type.isaKindOf("Integer")) {
			int iVal = Integer.parseInt(value);
			iKWEValue = valueFactory.createInteger(context, iVal);
		} else if (type.isaKindOf("Magnitude")) {
			double dVal = Double.parseDouble(value);
			iKWEValue = valueFactory.createDimension(context, (IKweMagnitude) type, dVal);
		} else if(type.isaKindOf("Real")){
			double dVal = Double.parseDouble(value);
			iKWEValue = valueFactory.createReal(context, dVal);
		}
		return iKWEValue;
	}

	/**
	 * Requires both that the interface name contains PARAMETER_STRING and that it derives from
	 * ITF_ANCESTER; any exception, for example a null type, yields false.
	 */
	public static boolean  isAPLMParameterInterface(Context context, IKweType type) {
		boolean isPLMParmInterface = false;
		try {
			if (type.getName().contains(PARAMETER_STRING)
					&& type.isaKindOf(ITF_ANCESTER)) {
				isPLMParmInterface = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPLMParmInterface;
	}

	/**
	 * Served from the singleton, so the value reflects the database when the singleton was
	 * created, not the current state.
	 */
	public static boolean isParamAggrRelCompositional(Context context) throws Exception {
		return getInstance(context)._isParamAggrRelCompositional;
	}

	public static boolean isParamCompRelCompositional(Context context) throws Exception {
		return getInstance(context)._isParamCompRelCompositional;
	}

	/**
	 * Prints the relationship's compositional attribute through MQL; only the trimmed text "true",
	 * ignoring case, gives true, and any failure gives false.
	 */
	public static boolean isRelCompositional(Context context, String relName) {
		boolean isRelCompositional = false;
		try {
			MQLCommand mqlcmd = new MQLCommand();
			mqlcmd.executeCommand(context, "print relation $1 select $2 dump", new String[] { relName, "compositional" });
			String mqlResult = mqlcmd.getResult().trim();
			isRelCompositional = mqlResult.equalsIgnoreCase("true");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isRelCompositional;
	}

	/**
	 * returns true if current context user matches with person_UserAgent pref value
	 * @param context
	 * @return true or false
	 */
	public static boolean isUserAgent(Context context)
	{
		boolean bResult = false;

		try {
			if (null != context) {
				String user =context.getUser();
				// The schema property is read again on every call; a null context, an empty user
				// or any exception leads to false.
				_UserAgent=PropertyUtil.getSchemaProperty(context,"person_UserAgent");
				if (null != user && !user.isEmpty() && user.equals(_UserAgent)) {
					bResult = true;
				}
			}
		} catch (Exception e) {}
		return bResult;
	}

	/**
	 * Differences within epsilon count as equal, for example a=1.0000005, b=1, epsilon 1e-6 gives
	 * 0; otherwise the sign of a-b gives +1 or -1.
	 */
	public static int compareWithEpsilon(double a, double b, double epsilonPrecision) {
		double diff = a - b;
		if (diff == 0) {
			return 0;
		}
		if (Math.abs(diff) <= epsilonPrecision) {
			return 0;
		}
		return diff > 0? +1: -1;
	}

	/**
	 * A range with either bound UNDEFINED is always consistent; only when both bounds are set are
	 * their values compared.
	 */
	public static boolean isRangeConsistent(double minVal, PLMParm_RangeStatus minLimit,double maxVal, PLMParm_RangeStatus maxLimit , double epsilonPrecision) {
		boolean isConsistent = true;

		if ((minLimit != PLMParm_RangeStatus.UNDEFINED) && (maxLimit != PLMParm_RangeStatus.UNDEFINED)) {
			isConsistent = false;
			int compareMinMax = compareWithEpsilon(minVal, maxVal, epsilonPrecision);
			if (compareMinMax == 1) {
				// minVal > maxVal
				isConsistent = false;
			} else if (compareMinMax == 0){
				// Equal bounds within epsilon form a valid single point only if at least one end
				// is inclusive; min 5 EXCLUSIVE with max 5 INCLUSIVE is consistent, both EXCLUSIVE
				// is not.
				if ((minLimit == PLMParm_RangeStatus.INCLUSIVE) || (maxLimit == PLMParm_RangeStatus.INCLUSIVE)) {
					isConsistent = true;
				} else {
					isConsistent = false;
				}
			}else{
				// minVal < maxVal
				isConsistent = true;
			}
		}
		return isConsistent;
	}

	/**
	 * Check if given value is within a range of values defined by minimum and maximum value
	 * @param value
	 * @param minVal
	 * @param minLimit
	 * @param maxVal
	 * @param maxLimit
	 * @param epsilonPrecision
	 * @return
	 * 			-1: inconsistent range
	 * 			 0: within range
	 * 			 1: below the minimum
	 * 			 2: above the maximum
	 */
	public static int isWithinRange(double value, double minVal, PLMParm_RangeStatus minLimit, double maxVal, PLMParm_RangeStatus maxLimit , double epsilonPrecision) {

		// Both comparisons use the same epsilon, so a value within epsilon of a bound counts as
		// equal to it.
		int iResult = -1;
		// An inconsistent range returns -1 without testing the value at all.
		if (isRangeConsistent(minVal, minLimit, maxVal, maxLimit, epsilonPrecision) ) {

			iResult = 0;
			int compareValueWithMin = compareWithEpsilon(value, minVal, epsilonPrecision);
			int compareValueWithMax = compareWithEpsilon(value, maxVal, epsilonPrecision);

			// check value against minVal
			if (minLimit ==  PLMParm_RangeStatus.INCLUSIVE) {
				if (compareValueWithMin == -1) {
					// below the minimum
					iResult = 1;
				}
			} else if (minLimit ==  PLMParm_RangeStatus.EXCLUSIVE) {
				if(compareValueWithMin != 1) {
					// below the minimum
					iResult = 1;
				}
			}
			// The maximum check runs after the minimum check, so if both apply the result is 2;
			// for example value 10 against max 10 EXCLUSIVE compares equal, which is not -1, so
			// the result is 2.
			if (maxLimit ==  PLMParm_RangeStatus.INCLUSIVE) {
				if (compareValueWithMax == 1) {
					// above the maximum
					iResult = 2;
				}
			} else if(maxLimit ==  PLMParm_RangeStatus.EXCLUSIVE) {
				if (compareValueWithMax != -1) {
					// above the maximum
					iResult = 2;
				}
			}
		}
		return iResult;
	}

	/**
	 * Convert value in mks :
	 * @param context
	 * @param kWEUnit: the unit of the value
	 * @param value
	 * @return value converted in MKS
	 */
	public static double convertToMKS(Context context, IKweUnit kWEUnit, double value) {
		// A null unit means the value is already in MKS and is returned unchanged.
		if (null == kWEUnit) {
			return value;
		}
		return kWEUnit.convert(value);
	}

	/**
	 * Convert the list of values in mks  :
	 * @param context
	 * @param kWEUnit: the unit of the value
	 * @param values
	 */
	public static void convertToMKS(Context context, IKweUnit kWEUnit, List<Double> values) {
		// Converts in place through ListIterator.set, so the list must support set; a null element
		// fails when unboxed.
		ListIterator<Double> it = values.listIterator();
		while (it.hasNext()) {
			double converted = convertToMKS(context, kWEUnit, it.next());
			it.set(new Double(converted));
		}
	}

	/**
	 * Convert value to the given unit, rounded to 9 decimals using big decimal
	 * @param context
	 * @param kWEUnit: the unit of the value
	 * @param value
	 * @return the value converted using the given unit
	 */
	public static double convertToUnit(Context context, IKweUnit kWEUnit, double value) {
		double convertedValue = value;
		if (null != kWEUnit) {
			// value() converts the MKS value into the given unit, the inverse of convertToMKS; the
			// result is rounded half-up to nine decimals, so the rounding applies only when a unit
			// is given.
			convertedValue = BigDecimal.valueOf(kWEUnit.value(value)).setScale(9, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return convertedValue;
	}

	/**
	 * Convert the list of values to the given unit, rounded to 9 decimals using big decimal
	 * @param context
	 * @param kWEUnit: the unit of the value
	 * @param values the list of values to convert
	 */
	public static void convertToUnit(Context context, IKweUnit kWEUnit, List<Double> values) {
		// Same in-place rule as the MKS list version: each element is replaced by its converted
		// and rounded value.
		ListIterator<Double> it = values.listIterator();
		while (it.hasNext()) {
			double converted = convertToUnit(context, kWEUnit, it.next());
			it.set(new Double(converted));
		}
	}

	/**
	 * Round the given value to 9 decimals
	 * @param context
	 * @param value the value to round
	 * @return the given value rounded
	 */
	public static double roundValue(Context context, double value) {
		// BigDecimal.valueOf uses the shortest decimal text of the double, so 2.3456789012345
		// rounds half-up to 2.345678901.
		return BigDecimal.valueOf(value).setScale(9, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static boolean isAnObjectId(String idValue) throws Exception {
		return (null != idValue)?idValue.matches("\\d+(\\.\\d+){3}$"):false;
	}

	/**
	 * An empty interface name or a null type gives false; a null interface name is not checked.
	 */
	public static boolean isaKindOf(Context context, IKweType type, String interfaceName )  {
		boolean bResult = false;

		if (!interfaceName.isEmpty() && (type != null)) {
			String typeName = type.getName();
			String kWEInterfaceSymb = interfaceName;

			IKweDictionary dico = KweInterfacesServices.getKweDictionary();
			// Subjectivity and formatted-string types keep their full name and are tested against
			// the String parameter interface; every other type is looked up by its name without
			// the suffix and tested against interfaceName as given.
			if((type.isaKindOf(ITF_SUBJECTIVE)) || (type.isaKindOf(ITF_FORMATTEDSTRING))){
				kWEInterfaceSymb = "String" + PARAMETER_STRING;
			}
			else{
				typeName = typeName.replace(PARAMETER_STRING, "");
			}
			// The dictionary type found by name, not the passed type object, answers the kind
			// test.
			IKweType aType = dico.findType(context, typeName);
			bResult = aType.isaKindOf(kWEInterfaceSymb);
		}

		return bResult;
	}

	/*
	 * Get the default revision from the policy
	 */
	public static String getDefaultRevision(Context context, String policyName){
		// An empty policy name returns an empty revision without touching the database.
		String revision ="";
		if(!policyName.isEmpty()){
			Policy policy = new Policy(policyName);
			if(null!=policy){
				try {
					// With both sequences the revision is the first major, the policy delimiter
					// and the first minor; with only a minor sequence it is the first minor alone.
					if (policy.hasMajorSequence(context)) {
						//the policy contains a major sequence
						revision = policy.getFirstInMajorSequence(context);
						if (policy.hasMinorSequence(context)) {
							revision = revision.concat(policy.delimiter(context));
							revision = revision.concat(policy.getFirstInMinorSequence(context));
						}
					} else if (policy.hasMinorSequence(context)) {
						//there is no major sequence defined for this policy
						revision = policy.getFirstInMinorSequence(context);
					}
				} catch (MatrixException e) {
					System.out.println("PlmParameterPrivateServices.getDefaultRevision: retrieving the default revision of a PLM Parameter failed");
					e.printStackTrace();
				}
			}
			// When the policy yields nothing or the lookup failed, "A.1" is used, so a non-empty
			// policy name never returns an empty revision.
			if (revision.isEmpty()){
				// default
				revision = "A.1";
			}
		}
		return revision;
	}

	/**
	 * get the aggregation or composition relationship going from aId1 to aId2
	 * the one with aggregation relationship has priority if it exists
	 */
	public static DomainRelationship getCompositionRelationship(Context context, String aId1, String aId2) throws Exception {
		// Only the relationships going out of aId1 are read; aId2 must be the target of one of
		// them, and null is returned when either id is empty or no link matches.
		DomainRelationship domCompRel = null;
		if ((null != aId1) && (null != aId2) && !aId1.isEmpty()&& !aId2.isEmpty()) {
			try {
				String objects[] = new String[1];
				objects[0] = aId1;

				StringList selects = new StringList();
				String sAggregSel = "";
				String sIdAggregSel ="";
				String sCompoSel = "";
				String sIdCompoSel = "";

				// The target-id select and the connection-id select of each relationship are read
				// side by side: the index where aId2 appears in the first list picks the
				// relationship id in the second, which relies on both lists coming back in the
				// same order.
				sAggregSel = "from[" + PlmParameterPrivateServices.RELATIONSHIP_PARAMETER_AGGREGATION + "]." + "to[" + PlmParameterPrivateServices.TYPE_PLMPARAMETER+ "].id";
				sIdAggregSel = "from[" + PlmParameterPrivateServices.RELATIONSHIP_PARAMETER_AGGREGATION + "].id[connection]";
				sCompoSel = "from[" + PlmParameterPrivateServices.RELATIONSHIP_PARAMETER_COMPOSITION + "]." + "to[" + PlmParameterPrivateServices.TYPE_COMPOSEDPARAMETER+ "].id";
				sIdCompoSel = "from[" + PlmParameterPrivateServices.RELATIONSHIP_PARAMETER_COMPOSITION + "].id[connection]";
				selects.add(sAggregSel);
				selects.add(sIdAggregSel);
				selects.add(sCompoSel);
				selects.add(sIdCompoSel);
				// A single-object query; setSubstitute(false) passes the select strings through as
				// written.
				QueryIterator queryIterator = QueryParams.getParams().setIds(objects).setSelectStatements(selects).setSubstitute(false).exec(context);

				Iterator<BusinessObjectWithSelect> rowIterator = queryIterator.iterator();
				while (rowIterator.hasNext()) {
					BusinessObjectWithSelect boSelect = rowIterator.next();
					if (null != boSelect) {
						// Aggregation has priority on Composition
						boolean bContinue=true;
						// Aggregation is searched first, and bContinue turns false as soon as aId2
						// is found, which also skips the composition search.
						StringList slIds = boSelect.getSelectDataList(sAggregSel);
						if (null != slIds) {
							int iNumElements = slIds.size();
							int foundIdx    = -1;
							for (int i = 0 ; i < iNumElements && bContinue; i++) {
								String sId         = slIds.get(i);
								if (null != sId && sId.equals(aId2)) {
									bContinue = false;
									foundIdx  = i;
								}
							}
							// foundIdx is set only together with bContinue=false, so this block
							// runs only after a match.
							if (!bContinue && (foundIdx > -1)) {
								StringList slRelIds = boSelect.getSelectDataList(sIdAggregSel);
								if (null != slRelIds) {
									String sRelId =slRelIds.get(foundIdx);
									if (null != sRelId && !sRelId.isEmpty())  {
										domCompRel = DomainRelationship.newInstance(context,sRelId);
									}
								}
							}
						}
						// search on composition relation
						if (bContinue) {
							// Composition targets are matched only as ComposedParameter objects,
							// while aggregation targets are matched only as PlmParameter objects.
							slIds = boSelect.getSelectDataList(sCompoSel);
							if (null != slIds) {
								int iNumElements = slIds.size();
								int foundIdx    = -1;
								for (int i = 0 ; i < iNumElements && bContinue; i++) {
									String sId         = slIds.get(i);
									if (null != sId && sId.equals(aId2)) {
										bContinue = false;
										foundIdx  = i;
									}
								}
								if (!bContinue && (foundIdx > -1)) {
									StringList slRelIds = boSelect.getSelectDataList(sIdCompoSel);
									if (null != slRelIds) {
										String sRelId =slRelIds.get(foundIdx);
										if (null != sRelId && !sRelId.isEmpty())  {
											domCompRel = DomainRelationship.newInstance(context,sRelId);
										}
									}
								}
							}
						}
					}
				}
				// The iterator is closed once the rows have been read.
				if (null != queryIterator) {
					queryIterator.close();
				}
			} catch (Exception ex) {
				throw ex;
			}
		}
		return domCompRel;
	}

	/**
	 * Shortcut that returns, for each object the query returns, a map with just its id and
	 * physicalid.
	 */
	public static List<Map<String, Object>> getIDsFromIDs(Context context,List<String> slIds) throws Exception{
		StringList slAttributes = new StringList();
		slAttributes.add(_OID);
		slAttributes.add(_PID);
		return getAttributesFromIDs(context, slIds, slAttributes);
	}

	/**
	 *
	 * @param context - Context
	 * @param slIds - StringList - list of ids of object we want attributes
	 * @param slAttributes - StringList - list of attribute we want to get for the found object
	 * @return List<Map<String, Object>> with each Map represent an object containing id, pid and optionnal attributes.
	 * @throws Exception - if one of the lists is null or empty, or if the query fails
	 */
	public static List<Map<String, Object>> getAttributesFromIDs(Context context,List<String> slIds, StringList slAttributes) throws Exception{
		// Empty or null input is rejected with an exception, so callers never get an empty list
		// for empty input.
		if ((null == slIds || slIds.isEmpty()) || (null == slAttributes || slAttributes.isEmpty())) {
			throw new Exception("PlmParameterPrivateServices.getAttributesFromIDs - Invalid arguments: lists cannot be null or empty");
		}

		List<Map<String, Object>> lOids = new ArrayList<>();
		if (null != slIds && slIds.size() > 0) {
			// The caller's select list is copied before id and physicalid are added, so the list
			// passed in is left as it was.
			StringList selectAttributes = new StringList(slAttributes);
			if (!selectAttributes.contains(_OID)) {
				selectAttributes.add(_OID);
			}
			if (!selectAttributes.contains(_PID)) {
				selectAttributes.add(_PID);
			}
			// Objects come back in the order the query returns them; maps are keyed by the select
			// strings, with getSelectData values.
			QueryIterator queryIterator = QueryParams.getParams().setIds(slIds.toArray(new String[0])).setSelectStatements(selectAttributes).setSubstitute(false).exec(context);
			if (null != queryIterator) {
				for (Iterator iterator = queryIterator.iterator(); iterator.hasNext(); ) {
					BusinessObjectWithSelect bows = (BusinessObjectWithSelect) iterator.next();
					if (null != bows) {
						Map<String, Object> mapObject = new HashMap<>();
						for (Iterator i = selectAttributes.iterator(); i.hasNext(); ) {
							String attributeName = (String) i.next();
							mapObject.put(attributeName, bows.getSelectData(attributeName));
						}
						lOids.add(mapObject);
					}
				}
				queryIterator.close();
			}
		}
		return lOids;
	}

	/**
	 * Returns the first map whose value under iKey equals iValue, or null; the stored value is
	 * cast to String, so a non-String value under iKey throws ClassCastException.
	 */
	public static Map<String, Object> getMap(Context iContext ,List<Map<String, Object>> lOids, String iKey, String iValue) throws Exception{
		Map<String, Object> oMapObject = null;

		if ((null == lOids || lOids.isEmpty()) || iKey.isEmpty() || iValue.isEmpty()) {
			throw new Exception("PlmParameterPrivateServices.getMap - Invalid arguemnts");
		}

		boolean searchOnGoing = true;
		int listSize = lOids.size();
		int index = 0;
		// The guard above ensures the list has at least one element, so the first get is always in
		// range.
		while (searchOnGoing) {
			Map<String,Object> mapObject = lOids.get(index);
			String value = (String)mapObject.get(iKey);
			if (iValue.equals(value)) {
				oMapObject = mapObject;
				searchOnGoing = false;
			}
			// Stops after the last element, so with no match the whole list is scanned and null is
			// returned.
			if (++index == listSize) {
				searchOnGoing = false;
			}
		}
		return oMapObject;
	}

	/**
	 * Combines getMap with a lookup: finds the map by iKey=iValue and returns its entry for
	 * iFetchKey, or null when no map matches.
	 */
	public static Object getMapListValue(Context iContext ,List<Map<String, Object>> lOids, String iKey, String iValue, String iFetchKey) throws Exception {
		Object oValue = null;

		Map<String, Object> mapObject = getMap(iContext, lOids, iKey, iValue);
		if (null != mapObject) {
			oValue = mapObject.get(iFetchKey);
		}

		return oValue;
	}


	/**
	 * Checks the field being edited against its counterparts and returns an empty string when
	 * coherent or when modifiedField is not one of the four names; otherwise it returns
	 * <root><error>message</error><field>name</field></root>.
	 */
	public static String checkTolerancePrecision(Context context, String modifiedField, String minTolerance, String maxTolerance, String minPrecision, String maxPrecision, String value, String unitSymbol) throws Exception{
		String xmlResult = "";
		try {
			IKweUnit unit = null;
			if ((null != unitSymbol) && !unitSymbol.isEmpty()) {
				unit = KweInterfacesServices.getKweDictionary().findUnitBySymbol(context,unitSymbol);
			}
			// modifiedField picks which branch runs: precision edits are checked against the
			// tolerances, tolerance edits against the precisions.
			boolean isModifiedFieldTolMin = "ToleranceMin".equals(modifiedField);
			boolean isModifiedFieldTolMax = "ToleranceMax".equals(modifiedField);
			boolean isModifiedFieldPrecMin = "PrecisionMin".equals(modifiedField);
			boolean isModifiedFieldPrecMax = "PrecisionMax".equals(modifiedField);

			// All inputs are converted to MKS through the unit found from its symbol, and only
			// their magnitudes are compared.
			if (isModifiedFieldPrecMin|| isModifiedFieldPrecMax) {
				double minToleranceVal = 0;
				double maxToleranceVal = 0;
				if ((null != minTolerance) && !minTolerance.isEmpty()) {
					double inputValue = Double.parseDouble(minTolerance);
					minToleranceVal = inputValue;
					if (null != unit) {
						minToleranceVal = unit.convert(inputValue);
					}
				}
				if ((null != maxTolerance) && !maxTolerance.isEmpty()) {
					double inputValue = Double.parseDouble(maxTolerance);
					maxToleranceVal = inputValue;
					if (null != unit) {
						maxToleranceVal = unit.convert(inputValue);
					}
				}

				if (minToleranceVal < 0) {
					minToleranceVal = - minToleranceVal;
				}
				if (maxToleranceVal < 0) {
					maxToleranceVal = - maxToleranceVal;
				}
				// The tighter tolerance is used: with ToleranceMin -0.5 and ToleranceMax 0.3 the
				// magnitudes are 0.5 and 0.3, so toleranceVal is 0.3.
				double toleranceVal = ((maxToleranceVal < minToleranceVal)?maxToleranceVal : minToleranceVal);

				double inputPrecisionVal = 0;

				// Only the edited precision field is read; a missing or empty entry counts as 0.
				if (isModifiedFieldPrecMin) {
					double inputValue = 0;
					if ((null != minPrecision) && !minPrecision.isEmpty()) {
						inputValue = Double.parseDouble(minPrecision);
					}
					inputPrecisionVal = inputValue;
					if (null != unit) {
						inputPrecisionVal = unit.convert(inputValue);
					}
				}
				if (isModifiedFieldPrecMax) {
					double inputValue = 0;
					if ((null != maxPrecision) && !maxPrecision.isEmpty()) {
						inputValue = Double.parseDouble(maxPrecision);
					}
					inputPrecisionVal = inputValue;
					if (null != unit) {
						inputPrecisionVal = unit.convert(inputValue);
					}
				}
				// The precision being entered is compared by its magnitude, as the tolerances are.
				if (inputPrecisionVal < 0) {
					inputPrecisionVal = - inputPrecisionVal;
				}

				// With toleranceVal 0.3, an entered precision of 0.4 exceeds it and is rejected,
				// while 0.3 passes because equality is allowed.
				if (toleranceVal > 0) {
					if (inputPrecisionVal > toleranceVal) {
						// bad precision
						xmlResult = "<root>" + _getXMLErrorMessage(context, "emxParameter.Error.PrecisionGreaterThanTolerance") + "<field>"+modifiedField+"</field></root>";

					}
				} else if(inputPrecisionVal != 0){
					// With no tolerance set, a nonzero precision needs a value to compare against;
					// a zero precision is always accepted.
					if ((null == value ) || value.isEmpty() ) {
						//bad: no value
						xmlResult = "<root>" + _getXMLErrorMessage(context, "emxParameter.Error.TolerancePrecisionNoValue") + "<field>"+modifiedField+"</field></root>";
					} else {
						// The value's magnitude is converted with the same unit, so the precision
						// must not exceed |value| in MKS.
						double paramVal = Double.parseDouble(value);
						if (paramVal < 0) {
							paramVal = -paramVal;
						}
						if (null != unit) {
							paramVal = unit.convert(paramVal);
						}
						if (inputPrecisionVal > paramVal) {
							// bad precision compared to value
							xmlResult = "<root>" + _getXMLErrorMessage(context, "emxParameter.Error.TolerancePrecisionGreaterThanValue") + "<field>"+modifiedField+"</field></root>";
						}
					}
				}
			}else if(isModifiedFieldTolMin || isModifiedFieldTolMax){
				// Mirror of the precision branch: tolerance edits are compared with the wider of
				// the two precisions.
				double minPrecisionVal = 0;
				double maxPrecisionVal = 0;
				if ((null != minPrecision) && !minPrecision.isEmpty()){
					double inputValue = Double.parseDouble(minPrecision);
					minPrecisionVal = inputValue;
					if (null != unit) {
						minPrecisionVal = unit.convert(inputValue);
					}
				}
				if ((null != maxPrecision) && !maxPrecision.isEmpty()) {
					double inputValue = Double.parseDouble(maxPrecision);
					maxPrecisionVal = inputValue;
					if (null != unit) {
						maxPrecisionVal = unit.convert(inputValue);
					}
				}

				if (minPrecisionVal < 0) {
					minPrecisionVal = - minPrecisionVal;
				}
				if (maxPrecisionVal < 0) {
					maxPrecisionVal = - maxPrecisionVal;
				}
				// The looser precision is used: precisions 0.01 and -0.05 have magnitudes 0.01 and
				// 0.05, so precisionVal is 0.05 and an entered tolerance of 0.03 is rejected.
				double precisionVal = ((minPrecisionVal > maxPrecisionVal)?minPrecisionVal : maxPrecisionVal);

				double inputToleranceVal = 0;

				if (isModifiedFieldTolMin) {
					double inputValue = 0;
					if ((null != minTolerance) && !minTolerance.isEmpty()) {
						inputValue = Double.parseDouble(minTolerance);
					}
					inputToleranceVal = inputValue;
					if (null != unit) {
						inputToleranceVal = unit.convert(inputValue);
					}
				}
				if (isModifiedFieldTolMax) {
					double inputValue = 0;
					if ((null != maxTolerance) && !maxTolerance.isEmpty()) {
						inputValue = Double.parseDouble(maxTolerance);
					}
					inputToleranceVal = inputValue;
					if (null != unit) {
						inputToleranceVal = unit.convert(inputValue);
					}
				}

				// The tolerance being entered is compared by its magnitude, as the precisions are.
				// With precision 0.02, a ToleranceMin of -0.5 is coherent.
				if (inputToleranceVal < 0) {
					inputToleranceVal = - inputToleranceVal;
				}
				// A tolerance equal to the precision passes, since only a strictly smaller
				// tolerance is rejected.
				if (precisionVal > 0) {
					if (inputToleranceVal < precisionVal) {
						// bad tolerance
						xmlResult = "<root>" + _getXMLErrorMessage(context, "emxParameter.Error.ToleranceLessThanPrecision") + "<field>"+modifiedField+"</field></root>";
					}
				} else if(inputToleranceVal != 0){
					// With no precision set, a nonzero tolerance needs a value and must not exceed
					// |value|; a zero tolerance is always accepted.
					if ((null == value ) || value.isEmpty() ) {
						//bad: no value
						xmlResult = "<root>" + _getXMLErrorMessage(context, "emxParameter.Error.TolerancePrecisionNoValue") + "<field>"+modifiedField+"</field></root>";
					}else {
						double paramVal = Double.parseDouble(value);
						if (paramVal < 0) {
							paramVal = -paramVal;
						}
						if (null != unit) {
							paramVal = unit.convert(paramVal);
						}
						if (inputToleranceVal > paramVal) {
							// bad tolerance compared to value
							xmlResult = "<root>" + _getXMLErrorMessage(context, "emxParameter.Error.TolerancePrecisionGreaterThanValue") + "<field>"+modifiedField+"</field></root>";
						}
					}
				}
			}
		} catch(Exception e) {
			throw e;
		}
		return xmlResult;
	}

	/**
	 * Returns the message wrapped in <error> tags, taken from the parameter string resource in the
	 * session language.
	 */
	private static String _getXMLErrorMessage(Context context, String msgKey) throws Exception {
		String errorMsg = "";
		try {
			String lang = context.getSession().getLanguage();
			// Without a session language the resource lookup is skipped and the English fallback
			// below is used.
			if (null != lang && !lang.isEmpty()) {
				String alertMsg = EnoviaResourceBundle.getProperty(context,
						stringResourceFile,
						new Locale(lang),
						msgKey);
				if (null != alertMsg && !alertMsg.isEmpty()) {
					errorMsg = "<error>" + alertMsg + "</error>";
				}
			}
			// The English fallback covers the four keys used by checkTolerancePrecision; any other
			// key yields "<error></error>".
			if (errorMsg.isEmpty()) {
				errorMsg = "<error>";
				// The key is matched with ==, so the fallback text is chosen only when the caller
				// passes these same constant strings.
				if (msgKey == "emxParameter.Error.ToleranceLessThanPrecision") {
					errorMsg += "Incoherent tolerance: The tolerance has to be greater than the precision";
				} else if (msgKey == "emxParameter.Error.TolerancePrecisionNoValue") {
					errorMsg += "Incoherent tolerance and precision: Setting a value is mandatory when setting tolerance and precision";
				} else if (msgKey == "emxParameter.Error.TolerancePrecisionGreaterThanValue") {
					errorMsg += "Incoherent tolerance and precision: They have to be less than the value";
				} else if (msgKey == "emxParameter.Error.PrecisionGreaterThanTolerance") {
					errorMsg += "Incoherent precision: The precision has to be less than the tolerance";
				}
				errorMsg += "</error>";
			}
		} catch (Exception e) {
		}
		return errorMsg;
	}

	/**
	 * Reports whether the current transaction has already deleted the given object, by reading the
	 * transaction report as JSON.
	 */
	public static boolean hasParamAlreadyBeenDeleted(Context context, String busId) throws Exception {
		boolean result = false;

		/*
		 * Look for a delete of the object in the current transaction report
		 */
		MQLCommand mql = new MQLCommand();
		// The report lists every business object touched in the transaction together with the
		// reasons it was modified.
		mql.executeCommand(context, "print transaction $1 select $2 $3",new String[] {"report", "businessobject","json"});
		String results = mql.getResult();
		JsonReader jsonReader = null;
		// An empty result means no report and gives false without parsing.
		if (results.length() != 0) {
			try {
				jsonReader = Json.createReader(new StringReader(results));
				JsonObject jsonObject = jsonReader.readObject();
				if (!jsonObject.isEmpty()) {
					JsonArray jsonReport = jsonObject.getJsonArray("report");
					int jsonReportSize = jsonReport.size();
					// Both loops stop at the first "delete" reason found for busId; entries for
					// other objects are skipped.
					for (int i = 0; i < jsonReportSize && !result; i++) {
						JsonObject report = jsonReport.getJsonObject(i);
						String businessobject = report.getString("businessobject");
						if (busId.equals(businessobject)) {
							JsonArray modreasons = report.getJsonArray("modreasons");
							if (!modreasons.isEmpty()) {
								int modreasonSize = modreasons.size();
								for (int j = 0; j < modreasonSize && !result; j++) {
									if ("delete".equals(modreasons.getString(j))) {
										result = true;
									}
								}
							}
						}
					}
				}
				// The reader is closed only on the success path; parse errors are rethrown to the
				// caller.
				jsonReader.close();
				jsonReader = null;
			} catch (Exception e) {
				throw e;
			}
		}
		return result;
	}

}
