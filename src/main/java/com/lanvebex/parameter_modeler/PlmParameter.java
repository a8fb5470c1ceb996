/*
 * Extends the parameter adapter with objective, formatted-string and subjective behaviour for one
 * PLM parameter business object, stored as attributes and interfaces on that object. Most writes
 * are wrapped in openObject/closeObject, and the flag openObject returned is passed back to
 * closeObject. Multi-step updates start their own transaction only when none is active, and only
 * then commit or abort it. Formatted-string values, bounds and authorized values are split by the
 * stored format pattern into capture groups, which are compared position by position as numbers. A
 * subjective parameter's value is one entry of an odd-sized authorized list, and two such
 * parameters are ranked by that entry's offset from the middle of its list.
 */
package com.lanvebex.parameter_modeler;

import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.parameter_interfaces.IFormattedStringParameter;
import com.lanvebex.parameter_interfaces.IPlmParameter;
import com.lanvebex.parameter_interfaces.IPlmParameterEntity;
import com.lanvebex.parameter_interfaces.ISubjectivityParameter;
import com.lanvebex.parameter_interfaces.PLMParamUnsupportedException;
import com.lanvebex.parameter_interfaces.PLMParameterException;
import com.lanvebex.parameter_interfaces.PLMParm_RangeStatus;
import com.lanvebex.parameter_interfaces.PLMParm_ValuationStatus;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessInterface;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

/**
* <p>
* Represents a PLM Parameter object, you usually interact with this class through the {@link IPlmParameter}  interface.<br/>
**/ 

public class PlmParameter extends PlmParameterAdapter implements IPlmParameterEntity, ISubjectivityParameter, IFormattedStringParameter {
	
  /**
   * Pairs a knowledge value with its unit. toString gives the value string, followed by a space
   * and the unit name when a unit is set.
   */
  protected class ValueWithUnit {
	 public IKweValue _val=null;
	 public IKweUnit _unit=null;
	 public ValueWithUnit (IKweValue val, IKweUnit unit) { _val=val; _unit=unit; }
	 @Override
	 public String toString () {
		String s=_val.asString();
		if (_unit!=null)
			s+=" "+_unit.getName();
		return s;
	 }
  }
  
  public PlmParameter(Context context, String sPlmParameterId) throws Exception {
     super(context, sPlmParameterId);
  }

  public PlmParameter(BusinessObject boPlmParameter) throws Exception {
    super(boPlmParameter);
  }
  
  public PlmParameter() {
    super();
  }
 
  /**
  * Parameter Priority
  */
  public String getParameterPriority(Context ctx) throws PLMParameterException,Exception {
    try {
      // The priority attribute's schema name is resolved before the read, and any failure is
      // rethrown wrapped in PLMParameterException.
      return getAttributeValue(ctx, PropertyUtil.getSchemaProperty(ctx, "attribute_ParameterPriority"));
    }
    catch (Exception ex) {
      throw new PLMParameterException(ex);
    }
  }

  public void setParameterPriority(Context ctx, String priority) throws PLMParameterException,Exception {
    try {
      boolean boTransientState = openObject(ctx);
      // A null or empty priority, or an empty schema name, skips the write, but closeObject still
      // runs with the flag that openObject returned.
      boolean isOk = null != priority && !priority.isEmpty();
      
      String strAttr = PropertyUtil.getSchemaProperty(ctx, "attribute_ParameterPriority");
      if (!strAttr.isEmpty() && isOk) {
        setParameterAttributeValue(ctx, strAttr, priority);        
      }
      closeObject(ctx, boTransientState);
    }
    catch (Exception ex) {
      throw new PLMParameterException(ex);
    }
  }
  
  public boolean isObjective(Context ctx) throws PLMParameterException,Exception {
    boolean isObjective=false;
    try {
      // Without an id there is no object to query, so the method returns false.
      if (null!=getId(ctx)) {
          StringList selects = new StringList();
          selects.add("interface.name");
          Hashtable objectData = getBusinessObjectData(ctx, selects);
          StringList list = (StringList) objectData.get("interface.name");
          Iterator itr = list.listIterator();
          while (itr.hasNext()) {
              String interfaceName = (String) itr.next();
              // Only an exact "ParameterObjective" name counts. The loop keeps scanning after a
              // hit, which doesn't change the result.
              if (interfaceName.equals("ParameterObjective"))
                  isObjective = true;
          }
      }
      return isObjective;
    }
    catch (Exception ex) {
      throw new PLMParameterException(ex);
    }
  }
  
  public String getObjectiveType(Context ctx) throws PLMParameterException,Exception {
    try {
      return getAttributeValue(ctx, PropertyUtil.getSchemaProperty(ctx, "attribute_ObjectiveType"));
    }
    catch (Exception ex) {
      throw new PLMParameterException(ex);
    }
  }
  
  public void setObjectiveExtension(Context context) throws PLMParameterException,Exception {
    try  {
      IKweType ckeType = getCkeType(context);
      // The interface is added only when it is absent and the type is neither Boolean nor String.
      // In every other case the call does nothing.
      if (!isObjective(context) && !ckeType.isaKindOf("Boolean") && !ckeType.isaKindOf("String")) {
          boolean boTransientState = openObject(context);
          BusinessInterface intf = new BusinessInterface("ParameterObjective", context.getVault());
          addBusinessInterface(context, intf);  
          closeObject(context, boTransientState);
      }
    }
    catch (Exception ex) {
      throw new PLMParameterException(ex);
    }
  }
  
  public void unsetObjectiveExtension(Context context) throws PLMParameterException,Exception {
    try  {
      if (isObjective(context))
      {
          boolean boTransientState = openObject(context);
          BusinessInterface intf = new BusinessInterface("ParameterObjective", context.getVault());
          removeBusinessInterface(context, intf);
          // After the interface is removed, triggerValueChange gets the object's own id inside the
          // same open/close bracket.
          triggerValueChange(context, getId(context));
          closeObject(context, boTransientState);
      }
    }
    catch (Exception ex) {
      throw new PLMParameterException(ex);
    }
    
  }
  
  /**
  * Parameter Objective confidence level
  */
  public IKweValue getConfidenceLevel(Context ctx) throws PLMParameterException, Exception { 
	// The value getter and the unit getter each run the same query, and each returns null when the
	// stored value or unit is missing or can't be resolved.
	ValueWithUnit res = _getObjectiveAttributeValue(ctx, "ConfidenceLevel");
	return null == res ? null : res._val;
  }
  
  public IKweUnit getConfidenceLevelUnit(Context ctx) throws PLMParameterException, Exception { 
 	ValueWithUnit res = _getObjectiveAttributeValue(ctx, "ConfidenceLevel");
 	return null == res ? null : res._unit;
  }
  
  public void setConfidenceLevel (Context ctx, double val, IKweUnit unit) throws PLMParameterException, Exception {
    try {      
      boolean boTransientState = openObject(ctx);
      // Value and unit are stored together as one string attribute built by
      // _setAttributeValueWithUnit.
      _setAttributeValueWithUnit(ctx, "ConfidenceLevel", val, unit);
      closeObject(ctx, boTransientState);    
    }
    catch (Exception ex) {
      throw new PLMParameterException(ex);
    }
  }
 
  /**
  * Parameter Objective probability
  */
  public IKweValue getObjectiveProbability(Context ctx) throws PLMParameterException, Exception { 
	ValueWithUnit res = _getObjectiveAttributeValue(ctx,"ObjectiveProbability");
	return null == res ? null : res._val;
  }
  
  public IKweUnit getObjectiveProbabilityUnit(Context ctx) throws PLMParameterException, Exception { 
 	ValueWithUnit res = _getObjectiveAttributeValue(ctx,"ObjectiveProbability");
 	return null == res ? null : res._unit;
  }
  
  public void setObjectiveProbability(Context ctx, double val, IKweUnit unit) throws PLMParameterException, Exception {
    try {     
    	boolean boTransientState = openObject(ctx);
      _setAttributeValueWithUnit(ctx,"ObjectiveProbability", val, unit);
      closeObject(ctx, boTransientState);
    }
    catch (Exception ex) {
      throw new PLMParameterException(ex);
    }
  }

  
  /**
   * Reads an attribute's input value and input unit and rebuilds them as a value paired with a
   * unit. It returns null instead of a partial result.
   */
  private ValueWithUnit _getObjectiveAttributeValue(Context ctx, String attr) throws Exception {
	  ValueWithUnit res=null;
  	try {      
	      StringList attrs=new StringList();
	      
	      String vAttr="attribute["+attr+"].inputvalue";
	      String uAttr="attribute["+attr+"].inputunit";
	      attrs.add(vAttr);
 	      attrs.add(uAttr);
 	      
	      Hashtable values = getBusinessObjectData(ctx, attrs);
	      StringList vVals = (StringList)values.get(vAttr);
	      StringList uVals = (StringList)values.get(uAttr);
	      // Both select lists must be non-empty, and only their first entries are used.
	      if (vVals.size()>0 && uVals.size()>0) {
 
			  	IKweValueFactory valueFactory = KweInterfacesServices.getKweValueFactory();
		  		IKweDictionary dictionary = KweInterfacesServices.getKweDictionary();
			  	// The unit is looked up by its stored name. Double.valueOf throws on non-numeric
			  	// text, and the catch below wraps that in PLMParameterException.
			  	IKweUnit unit = dictionary.findUnit(ctx,uVals.get(0));
		  		// The value is always built as a dimension of the Ratio magnitude, whatever unit
		  		// was stored. A missing magnitude, dimension or unit leaves res null.
		  		IKweMagnitude mag = dictionary.findMagnitude(ctx, "Ratio");
		  		if (mag!=null) {
			  		IKweValue dim=valueFactory.createDimension(ctx, mag, Double.valueOf(vVals.get(0)));
			  		if (dim!=null && unit!=null)
			  			res= new ValueWithUnit(dim,unit);
		  		}
 	      }

  	} catch (Exception ex) {
  	  System.out.println("_getAttributeValueWithUnit - exception : ");
      throw new PLMParameterException(ex);
    }
  	return res;
  }
  
  private void _setAttributeValueWithUnit (Context ctx, String attrName, double val, IKweUnit unit) throws Exception {    
	  // Example: val 0.5 with a unit named U is written as "0.5 U". With a null unit only "0.5" is
	  // written.
	  String res = String.valueOf(val);
	  if (unit!=null)
		  res += " "+unit.getName();
      setParameterAttributeValue (ctx, attrName, res);
  }

  public void setObjectiveType(Context ctx, String type) throws PLMParameterException,Exception {
    try {
      boolean boTransientState = openObject(ctx);

      boolean isOk = null != type && !type.isEmpty();
      
      String strAttr = PropertyUtil.getSchemaProperty(ctx, "attribute_ObjectiveType");
      if (!strAttr.isEmpty() && isOk) {
        setParameterAttributeValue(ctx, strAttr, type);
        // Any objective type other than Target clears the current value via unset, which leaves
        // subjective parameters untouched.
        if (!type.equals("Target"))
        	unset(ctx);
      }
      
      closeObject(ctx, boTransientState);
    }
    catch (Exception ex) {
      throw new PLMParameterException(ex);
    }
  }
  
public BusinessObject majorRevise(Context  context) throws Exception {
    try { 
      // the following MQL command dumps the ids of all major revisions, separated by "|"
      String majorIdsPrint = MqlUtil.mqlCommand(context, 
                                 "print bus $1 select $2 dump $3", 
                                 new String[] {getId(context), "majorids[].bestsofar.id", "|"
                                 });
      // Splitting on "|" gives one id per major revision. The loop keeps only the final entry, and
      // that object is the one revised.
      StringList listRevIds = FrameworkUtil.split(majorIdsPrint, "|");
      String lastMajorId="";
      Iterator revIter = listRevIds.iterator();
      while (revIter.hasNext()) lastMajorId = (String)revIter.next();
      PlmParameter lastMajor = new PlmParameter(context, lastMajorId);
      lastMajor.open(context);
      // The new revision gets that last major's next major sequence and stays in its vault. The
      // object is closed again before the revision is returned.
      BusinessObject revision = lastMajor.revise(context, null, lastMajor.getNextMajorSequence(context) , lastMajor.getVault(), "", false, false);
      lastMajor.close(context);
      return revision;
    } catch (Exception ex) {
        ex.printStackTrace();
        throw ex;
    }   
}
  
	/**@param ctx
	 * @return StringList major revisions ids
	 * @throws Exception
	 */
  public StringList getMajorRevisionsIds(Context ctx) throws Exception {
	    try { 
	      // the following MQL command dumps the ids of all major revisions, separated by "|"
	      String majorIdsPrint = MqlUtil.mqlCommand(ctx, 
	    		  				"print bus $1 select $2 dump $3", 
	    		  				new String[] {getId(ctx), "majorids[].bestsofar.id", "|"});
	      // Same query as majorRevise, but the whole split list is returned.
	      return FrameworkUtil.split(majorIdsPrint, "|");
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        throw ex;
	    }  

	}
  
  @Override 
  public IPlmParameter cloneParameter(Context context, String name) throws Exception {
      // The adapter's clone is cast to PlmParameter, so callers get this subclass's overrides.
      return (PlmParameter)super.cloneParameter(context, name);
  }

  @Override 
  public boolean supportsFeature(Context context, PlmParameterProxy.PlmParameterFeature feature) {
	  // Starts from the adapter's answer, and only AUTH_VALUES and MULTI_VALUES can be switched
	  // off here.
	  boolean res=super.supportsFeature(context,feature);
	  try {
		  if (feature == PlmParameterProxy.PlmParameterFeature.AUTH_VALUES || 
				  feature == PlmParameterProxy.PlmParameterFeature.MULTI_VALUES) {
			  // An objective parameter of type Target loses authorized and multiple values. If the
			  // check throws, the exception is printed and the adapter's answer is kept.
			  if (isObjective(context) && getObjectiveType(context).equals("Target"))
				  res = false;
		  }
	  } catch (Exception ex) {
		  ex.printStackTrace();
	  }
	  return res;
  }
  
  @Override 
  public boolean isFormattedString(Context context)
      throws PLMParameterException,Exception {
    return super.isFormattedString(context);
  }

  public Pattern getFormatPattern(Context context)
      throws PLMParamUnsupportedException,Exception {
    if (!isFormattedString(context))
      throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
    
    // The stored pattern is recompiled on every call. checkFormattedValues and setAuthorizedValues
    // both match strings against it.
    String pattern = getAttributeValue(context, "FormatPattern");
    return Pattern.compile(pattern);
  }

  public void setFormatPattern(Context context) throws PLMParamUnsupportedException,Exception {
    if (!isFormattedString(context))
      throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
    
    // The format key is the dimension name minus the "FormattedStringParameter" suffix. For
    // example, HEXFormattedStringParameter gives HEX.
    String name = getDimension(context).getName().replace("FormattedStringParameter", "");
    
    // A dimension named only by the suffix leaves an empty key, and then no pattern is written.
    if (name.length() > 0) {
      String strPattern = PlmParameterStringFormats.getPattern(name);
      setParameterAttributeValue(context, "FormatPattern", strPattern);
    }
  }

  public String getMin(Context context) throws PLMParamUnsupportedException,Exception {
    if (!isFormattedString(context))
      throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
    
    return getAttributeValue(context, "FormmattedStringMinValue");
  }
  
  public PLMParm_ValuationStatus setMin(Context context, String min) throws PLMParamUnsupportedException,Exception {
    if (!isFormattedString(context))
      throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
    
    // The new minimum is checked together with the current value and the stored maximum. A missing
    // value becomes an empty string, so only the bounds are checked.
    String maxVal = getMax(context);
    IKweValue val = this.getValue(context);
    String value = null!=val ? val.asString() : "";
    
    PLMParm_ValuationStatus st = checkFormattedValues(context, min, value, maxVal);

    // On any failure the status is returned and the stored minimum stays unchanged.
    if (st != PLMParm_ValuationStatus.VALUATION_OK)
      return st;
    
    setParameterAttributeValue(context, "FormmattedStringMinValue", min);
    
    return PLMParm_ValuationStatus.VALUATION_OK;
  }
  
  public String getMax(Context context) throws PLMParamUnsupportedException,Exception {
    if (!isFormattedString(context))
      throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
    
    return getAttributeValue(context, "FormmattedStringMaxValue");
  }
 
  public PLMParm_ValuationStatus setMax(Context context, String max) throws PLMParamUnsupportedException,Exception {
    if (!isFormattedString(context))
      throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
    
    // Mirror of setMin: the new maximum is checked against the stored minimum and the current
    // value before anything is written.
    String minVal = getMin(context);
    IKweValue val = this.getValue(context);
    String value = null!=val ? val.asString() : "";
    
    PLMParm_ValuationStatus st = checkFormattedValues(context, minVal, value, max);

    if (st != PLMParm_ValuationStatus.VALUATION_OK)
      return st;
    
    setParameterAttributeValue(context, "FormmattedStringMaxValue", max);
    
    return PLMParm_ValuationStatus.VALUATION_OK;
  }
  
  public PLMParm_ValuationStatus setFormattedValues (
                                       Context    context,
                                       String     value,
                                       String     minValue,
                                       String     maxValue,
                                       IKweList   authValues
                                       ) throws PLMParamUnsupportedException, Exception
  {
    if (!isFormattedString(context))
      throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter, it is restricted to Formatted String Parameters");
    IPlmParameter.PLMParm_ValuationType valuationType = null;
    valuationType = getValuationType(context);
    // Formatted strings accept only SIMPLE valuation, so any other type is rejected before the
    // values are checked.
    if (IPlmParameter.PLMParm_ValuationType.SIMPLE != valuationType)
      throw new PLMParamUnsupportedException("Only SIMPLE valuation is supported by Formatted String Parameters");
    
    PLMParm_ValuationStatus status = PLMParm_ValuationStatus.VALUATION_OK;
    
    // Bounds and value are validated first, so a bad range is reported ahead of any
    // authorized-value problem.
    status = checkFormattedValues(context, minValue, value, maxValue);
    
    if (PLMParm_ValuationStatus.VALUATION_OK != status)
        return status;
    
    // Check that "value" is in authValues
    if (null != authValues && authValues.GetSize() > 0)
      if (0 == authValues.FindItem(KweInterfacesServices.getKweValueFactory().createString(context, value)))
        return PLMParm_ValuationStatus.UNAUTHORIZED;
    
    // Check duplicates in authValues
    if (null!=authValues && authValues.GetSize() > 0) {
      // Items are 1-based and compared by stringValue. The first repeat sets AUTH_DUPLICATES and
      // ends the loop; for example, "A","B","A" stops at i=3.
      int len = authValues.GetSize();
      ArrayList<String> seenValues = new ArrayList<String>();
      for (int i=1; i<=len && PLMParm_ValuationStatus.VALUATION_OK == status; i++) {
    	String s = authValues.GetItem(i).stringValue();
    	if (seenValues.contains(s))
    		status=PLMParm_ValuationStatus.AUTH_DUPLICATES;
        seenValues.add(s);
      }
      if (PLMParm_ValuationStatus.VALUATION_OK != status)
        return status;
    }
    
    // Storage starts only after every check above has returned OK.
    return _setFormattedValues(context, value, minValue, maxValue, authValues);
  }
  
  private PLMParm_ValuationStatus _setFormattedValues (
		  									 Context    context,
		  									 String     value,
		  									 String     minValue,
		  									 String     maxValue,
		  									 IKweList   authValues
		  									 ) throws PLMParamUnsupportedException, Exception
  {
    PLMParm_ValuationStatus status = PLMParm_ValuationStatus.VALUATION_OK;
    // The flag records whether this method started the transaction. Only then does it commit or
    // abort; an outer caller's transaction is left to that caller.
    boolean inTransaction = false;
    
    try {
      if (!context.isTransactionActive()) {
        context.start(true);
        inTransaction = true;
      }

      unset(context);

      // setMin and setMax each check against the currently stored opposite bound. Both are cleared
      // here so neither new bound is tested against a leftover one.
      setMin(context, "");
      setMax(context, "");
      
      status = setMin(context, minValue);
      if (PLMParm_ValuationStatus.VALUATION_OK != status) {
        if (inTransaction)
          context.abort();
        return status;
      }
      
      status = setMax(context, maxValue);
      if (PLMParm_ValuationStatus.VALUATION_OK != status) {
        if (inTransaction)
          context.abort();
        return status;
      }

      // An empty value leaves the parameter unvalued and skips authorized values, though the new
      // bounds are still committed.
      if (!value.isEmpty()) {
        status = valuate(context, value);
        if (status == PLMParm_ValuationStatus.VALUATION_OK && authValues!=null && authValues.GetSize()>0)
        	status = setAuthorizedValues (context, authValues);
       }
      
      if (inTransaction) {
        if (status == PLMParm_ValuationStatus.VALUATION_OK)
          context.commit();
        else
          context.abort();
      }
      
      return status;
    } catch (Exception ex) {
      // On an exception, abort happens only for a transaction this method started, and the
      // exception is rethrown unchanged.
      if (context.isTransactionActive() && inTransaction)
        context.abort();
      
      throw ex;
    }
  }

  @Override 
  public PLMParm_ValuationStatus _valuate(Context ctx, String s) throws PLMParamUnsupportedException {

    try {
      // Formatted strings are checked against their stored bounds before the adapter's valuation
      // runs. Other parameters go straight to super._valuate, and any exception from the check
      // becomes PLMParamUnsupportedException.
      if (isFormattedString(ctx))
      {
        String minVal = getMin(ctx);
        String maxVal = getMax(ctx);
        
        PLMParm_ValuationStatus st = checkFormattedValues(ctx, minVal, s, maxVal);
        
        if (st != PLMParm_ValuationStatus.VALUATION_OK)
          return st;
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new PLMParamUnsupportedException(e);
    }

    return super._valuate(ctx, s);
  }
  
/**
 * Validates a value and its min and max bounds group by group against the format pattern. It
 * returns VALUATION_OK, BAD_STRING_FORMAT, INVALID_RANGE or OUT_OF_RANGE.
 */
private PLMParm_ValuationStatus checkFormattedValues
(
  Context ctx, 
  String minVal,
  String valuation,
  String maxVal
) throws PLMParamUnsupportedException, Exception {
  
  PLMParm_ValuationStatus ret = PLMParm_ValuationStatus.VALUATION_OK;
  Pattern pattern = getFormatPattern(ctx);
  
  List<String> valsList = new ArrayList<String>();
  List<String> minList = new ArrayList<String>();
  List<String> maxList = new ArrayList<String>();
  
  // Value, min and max are parsed in that order, and the first BAD_STRING_FORMAT is returned. An
  // empty string yields an empty list, meaning that bound or value is absent.
  ret = _getValuesFromFormattedString(ctx, valuation, valsList, pattern);
  if (ret != PLMParm_ValuationStatus.VALUATION_OK)
    return ret;
  
  ret = _getValuesFromFormattedString(ctx, minVal, minList, pattern);
  if (ret != PLMParm_ValuationStatus.VALUATION_OK)
    return ret;
  
  ret = _getValuesFromFormattedString(ctx, maxVal, maxList, pattern);
  if (ret != PLMParm_ValuationStatus.VALUATION_OK)
    return ret;
  
  String strMin = null;
  String strMax = null;
  
  String name = this.getDimension(ctx).getName().replace("FormattedStringParameter", "");
  
  // One pass runs per value group and stops at the first non-OK status. With an empty value there
  // are no groups, so OK is returned without comparing min to max.
  for (int i=0; i<valsList.size() && PLMParm_ValuationStatus.VALUATION_OK == ret; i++) {
    String val = valsList.get(i);
    
    strMin = null;
    // The i-th min group and the i-th max group pair with the i-th value group.
    if (minList.size() > 0)
      strMin = minList.get(i);
    
    strMax = null;
    if (maxList.size() > 0)
      strMax = maxList.get(i);
    
    int radix = 10;
    
    // HEX groups parse in radix 16, so "FF" is 255. CMYK groups compare as doubles, and every
    // other format compares as decimal ints. A group that doesn't parse throws
    // NumberFormatException out of this method.
    if (name.equals("HEX"))
      radix = 16;
    
    if (name.equals("CMYK"))
    {
      // When min is greater than max the result is INVALID_RANGE, and the out-of-range test for
      // that group is skipped.
      if (strMin!=null && strMax!=null)
    	  if(Double.parseDouble(strMin) > Double.parseDouble(strMax))
    		  ret = PLMParm_ValuationStatus.INVALID_RANGE;

      if (ret == PLMParm_ValuationStatus.VALUATION_OK)
      {
        if (strMin!=null && Double.parseDouble(strMin) > Double.parseDouble(val))
          ret = PLMParm_ValuationStatus.OUT_OF_RANGE;
        if (strMax!=null && Double.parseDouble(strMax) < Double.parseDouble(val))
          ret = PLMParm_ValuationStatus.OUT_OF_RANGE;
      }
    }
    else
    {
      if (strMin!=null && strMax!=null)
    	  if(Integer.parseInt(strMin, radix) > Integer.parseInt(strMax, radix))
    		  ret = PLMParm_ValuationStatus.INVALID_RANGE;
      if (ret == PLMParm_ValuationStatus.VALUATION_OK)
      {
        if (strMin!=null && Integer.parseInt(strMin, radix) > Integer.parseInt(val, radix))
          ret = PLMParm_ValuationStatus.OUT_OF_RANGE;
        if (strMax!=null && Integer.parseInt(strMax, radix) < Integer.parseInt(val, radix))
          ret = PLMParm_ValuationStatus.OUT_OF_RANGE;
      }
    }
  }

  return ret;
}
  
/**
 * Matches the whole string against the pattern and appends each trimmed capture group to list in
 * order. Empty input returns OK and adds nothing; a partial match returns BAD_STRING_FORMAT.
 */
private PLMParm_ValuationStatus _getValuesFromFormattedString
(
  Context ctx, 
  String val, 
  List<String> list, 
  Pattern pattern
) {
  PLMParm_ValuationStatus ret = PLMParm_ValuationStatus.VALUATION_OK;
  if (!val.isEmpty()) { 
    ret = PLMParm_ValuationStatus.BAD_STRING_FORMAT;
    Matcher matcher = pattern.matcher(val);
    if (matcher.matches()) {
      ret = PLMParm_ValuationStatus.VALUATION_OK;
      for (int j=0; j<matcher.groupCount(); j++) list.add(matcher.group(j+1).trim());
    }
  }
  return ret;
}

@Override
public boolean isSubjective(Context ctx) throws PLMParamUnsupportedException,Exception {
    return super.isSubjective(ctx);
    
}

public PLMParm_ValuationStatus setSubjectivityReference(Context ctx, String subjectivityRef) throws PLMParamUnsupportedException,Exception {
    if (!isSubjective(ctx))
        throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
    // The reference is written as given, without validation, once the parameter is known to be
    // subjective.
    setParameterAttributeValue(ctx, "SubjectivityReference", subjectivityRef);
    return PLMParm_ValuationStatus.VALUATION_OK;
}

public String getSubjectivityReference(Context ctx) throws PLMParamUnsupportedException,Exception {
    if (!isSubjective(ctx))
        throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
    // The same subjectivity guard as the setter applies, so non-subjective parameters throw
    // instead of returning an empty reference.
    return getAttributeValue(ctx, "SubjectivityReference");
}

/**
 * Ranks each parameter's current value by its offset from the middle of its own authorized list
 * and returns -1, 0 or 1. Both parameters must be subjective, or it throws.
 */
public int compareTo(Context ctx, ISubjectivityParameter param)
    throws PLMParamUnsupportedException, Exception {
    
    IKweList authValues1, authValues2;
    int rank1, rank2;
    String val, valAuthVal;
    
    if (isSubjective(ctx) && param.isSubjective(ctx))
    {
        authValues1 = getAuthorizedValues(ctx);
        val = getValue(ctx).asString();
        // If the value isn't in the list, the loop ends with rank1 equal to the size plus one.
        for (rank1=1; rank1 <= authValues1.GetSize(); rank1++) {
            valAuthVal = authValues1.GetItem(rank1).asString();
            if (val.compareTo(valAuthVal) == 0)
                break;
        }
        
        // Centring example: with a list of 5, position 2 gives 2 - (5/2 + 1) = -1 and position 3
        // gives 0. This lets lists of different odd sizes be compared by their middles.
        rank1 -= (authValues1.GetSize() / 2 + 1);
        
        authValues2 = ((IPlmParameter) param).getAuthorizedValues(ctx);
        val = ((IPlmParameter) param).getValue(ctx).asString();
         for (rank2=1; rank2 <= authValues2.GetSize(); rank2++) {
            valAuthVal = authValues2.GetItem(rank2).asString();
            if (val.compareTo(valAuthVal) == 0)
                break;
        }
         
        rank2 -= (authValues2.GetSize() / 2 + 1);
        
        int ret;
        
        if (rank1 == rank2)
            ret = 0;
        else 
            ret = (rank1 < rank2 ? -1 : 1);

        return ret;
    }
    else {
        throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
    }
}

@Override
public PLMParm_ValuationStatus setAuthorizedValues(Context ctx, 
  IKweList authValues) 
throws  Exception {
  return setAuthorizedValues(ctx, authValues, false);
}

/**
 * For subjective parameters, it keeps the value at the same position in the new list and then
 * stores the list. For formatted strings, it checks each item against the pattern before
 * delegating to the adapter.
 */
@Override
public PLMParm_ValuationStatus setAuthorizedValues(Context ctx, 
  IKweList authValues, boolean copyParentValue) 
throws  Exception {
  if (isSubjective(ctx)) {
      //We should have an odd number of values...
      if (authValues.GetSize() != 3 && authValues.GetSize() != 5 && authValues.GetSize() != 7 )
          return PLMParm_ValuationStatus.BAD_AUTH_VALUES_SIZE;
      
      PLMParm_ValuationStatus valStatus = PLMParm_ValuationStatus.VALUATION_OK;
      // Finds the current value's 1-based position in the old list. If the value isn't found, rank
      // ends one past the old size.
      IKweList oldAuthValues = getAuthorizedValues(ctx);
      
      String val = getValue(ctx).asString();
      
      int rank = 1;
      
      for (rank=1; rank <= oldAuthValues.GetSize(); rank++) {
          String valAuthVal = oldAuthValues.GetItem(rank).asString();
          if (val.compareTo(valAuthVal) == 0)
              break;
      }
      
      // Clamp example: an old list of 7 with the value at position 6 and a new list of 5 gives
      // rank 5, the new list's last entry.
      if (rank > authValues.GetSize())
          rank = authValues.GetSize();
      
      boolean startedTransaction = false;       
      try {
          if (!ctx.isTransactionActive()) {
             ctx.start(true);
             startedTransaction = true;
          }
          
          String newValue = authValues.GetItem(rank).asString();
          
          // Only String parameters with SIMPLE_VALUE support are rewritten here. Others throw,
          // which aborts a transaction started here. Failures while writing ParameterValue or
          // ValueSet are only printed.
          if (getCkeType(ctx).isaKindOf("String") && supportsFeature(ctx, PlmParameterProxy.PlmParameterFeature.SIMPLE_VALUE)) {
              try {
                  String simpleAttrName = buildAttrName(ctx,"ParameterValue");        
                  setParameterAttributeValue(ctx, simpleAttrName, newValue);
                  setAttributeValue(ctx,"ValueSet","TRUE");
              } catch (Exception ex) {
                  ex.printStackTrace();
              }
          }
          else {
              throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");
          }
          
          valStatus = PLMParm_ValuationStatus.VALUATION_OK;
          
          // valStatus is always OK at this point, so the adapter's setAuthorizedValues runs, and
          // its status alone decides commit or abort.
          if (valStatus == PLMParm_ValuationStatus.VALUATION_OK) 
              valStatus = super.setAuthorizedValues(ctx, authValues, copyParentValue);
          
          if (startedTransaction) {
             if (valStatus == PLMParm_ValuationStatus.VALUATION_OK)
                 ctx.commit();
             else
                 ctx.abort();
          }
          
          return valStatus;
      }
      catch (Exception ex) {
          if (startedTransaction) {
              ctx.abort();
          }
          throw ex;
      }
  }
  else { // Not subjective parameter...:
      // Non-subjective formatted strings need every non-null item to be non-empty and to match the
      // pattern before the adapter stores the list. A null list counts as size 0 and goes straight
      // to the adapter.
      if (isFormattedString(ctx))
      {
        Pattern pattern = getFormatPattern(ctx);
        
        int size = null!=authValues?authValues.GetSize():0;
        
        for (int i=1; i<=size; i++)
        {
          IKweValue itemVal = authValues.GetItem(i);
          if (null!=itemVal)
          {
	        String val = itemVal.stringValue();
	        
	        if (val.isEmpty() || "".equals(val))
	          return PLMParm_ValuationStatus.BAD_STRING_FORMAT;
	        
	        List<String> list = new ArrayList<String>();
	        
	        PLMParm_ValuationStatus st = _getValuesFromFormattedString(ctx, val, list, pattern);
	        
	        if (st != PLMParm_ValuationStatus.VALUATION_OK)
	            return st;
          }
        }
      }
      return super.setAuthorizedValues(ctx, authValues, copyParentValue);
  }
}

    // Subjective parameters are never unset
    @Override
    public void unset(Context ctx) throws PLMParameterException,Exception {
        if (!isSubjective(ctx))
            super.unset(ctx);
    }
    
   /**
    * Returns the interface name with PARAMETER_STRING removed. When several interfaces are listed,
    * the last one wins, and the result is null when the object has no id.
    */
   public String getParameterType (Context context) throws Exception{
       String objectType = null;
       try {
         if (null!=getId(context)) {
             StringList selects = new StringList();
             selects.add("interface.name");
             Hashtable objectData = getBusinessObjectData(context, selects);
             StringList interfaceNames = (StringList)objectData.get("interface.name");
             Iterator listItr = interfaceNames.listIterator();
             while (listItr.hasNext()) {
                 String interfaceName = (String)listItr.next();
                 objectType = interfaceName.replace(PlmParameterPrivateServices.PARAMETER_STRING, "");
             }
          }

       } catch (Exception exp) {
            exp.printStackTrace();
            throw exp;
        }
       return objectType;
   }
   
   public String getParameterMinValue(Context context) throws Exception {
       // Converted with String.valueOf, so a min of 5 comes back as "5.0".
       return String.valueOf(getMinValue(context));
   }
   
   public String getParameterMaxValue(Context context) throws Exception {
       return String.valueOf(getMaxValue(context));
   }
   
   @Override 
   public String getParameterValue(Context context) throws Exception {
       return getValue(context).asString();
   }

   @Override
   public void setParameterValue(Context context, String paramValue) throws PLMParamUnsupportedException,Exception {
       // Uses this class's _valuate, so the formatted-string bound checks apply before the
       // adapter's valuation.
       PLMParm_ValuationStatus status = _valuate(context, paramValue);
       // A refused value is reported to the caller
       if (PLMParm_ValuationStatus.VALUATION_OK != status)
           throw new PLMParameterException(status.toString());
   }
   
   public void setParameterMinValue(Context context, String minValue) throws Exception {
       // Double.parseDouble throws NumberFormatException on non-numeric text, and nothing is
       // written in that case.
       setMinValue(context, Double.parseDouble(minValue));
   }
   
   public void setParameterMaxValue(Context context, String maxValue) throws Exception {
       setMaxValue(context, Double.parseDouble(maxValue));
   }
   
   public void setParameterMinRangeProperty(Context context, String minRange) throws Exception {
       // The text is an ordinal into PLMParm_RangeStatus.values(), and an out-of-bounds index
       // throws. The min value, max value and max status are reread so setRange rewrites them
       // unchanged.
       int minrangeindex = Integer.parseInt(minRange);
       PLMParm_RangeStatus minrange = PLMParm_RangeStatus.values()[minrangeindex];
       double min = getMinValue(context);
       PLMParm_RangeStatus maxrange = getMaxStatus(context);
       double max = getMaxValue(context);
       setRange(context, min, minrange, max, maxrange);
   }

   public void setParameterMaxRangeProperty(Context context, String maxRange) throws Exception {
       int maxrangeindex = Integer.parseInt(maxRange);
       PLMParm_RangeStatus minrange = getMinStatus(context);
       double min = getMinValue(context);
       // Mirror of the min case: only the max status changes, and the other three range parts are
       // reread and passed back unchanged.
       PLMParm_RangeStatus maxrange = PLMParm_RangeStatus.values()[maxrangeindex];
       double max = getMaxValue(context);
       setRange(context, min, minrange, max, maxrange);
   }

   public StringList getParameterInputValuesWithUnit(Context context, int i) throws Exception {
       StringList list = new StringList();
       // Only index 0 with a set value yields entries. The list then holds the value followed by a
       // space and the display unit symbol, or by one empty string when units aren't supported.
       if (i==0 && isValueSet(context)) {
   	    	list.add((getValue(context).asString()));
   	        if(supportsFeature(context, PlmParameterProxy.PlmParameterFeature.UNITS))
   	        {
   	            IKweUnit displayUnit = getDisplayUnit(context);
   	            list.add(" ");
   	            list.add(displayUnit.getSymbol());
   	            
   	        }
   	        else
   	        {
   	            list.add("");
   	        }
       }
       return list;
   }		
}
