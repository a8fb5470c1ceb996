package com.lanvebex.parameter_modeler;

import com.lanvebex.i3dx.lwc.LWCEvent;
import com.lanvebex.i3dx.lwc.LWCServices;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.parameter_interfaces.IPlmParameter;
import com.lanvebex.parameter_interfaces.IPlmParameterDisplay;
import com.lanvebex.parameter_interfaces.IPlmParameterTolerancePrecision;
import com.lanvebex.parameter_interfaces.PLMParamUnsupportedException;
import com.lanvebex.parameter_interfaces.PLMParameterException;
import com.lanvebex.parameter_interfaces.PLMParm_RangeStatus;
import com.lanvebex.parameter_interfaces.PLMParm_TolerancePrecisionStatus;
import com.lanvebex.parameter_interfaces.PLMParm_ValuationStatus;
import com.lanvebex.parameter_interfaces.ParameterInterfacesServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class PlmParameterProxy extends DomainObject implements IPlmParameter, IPlmParameterDisplay, IPlmParameterTolerancePrecision {

    /**
	 * Features a PLM Parameter may support.
	 */
    public enum PlmParameterFeature {
        SIMPLE_VALUE, // A simple boolean, string, integer or real value
        RANGE, // All but not Boolean or String
        AUTH_VALUES, // Simple Real, Intger or String
        MULTI_VALUES, // All but not Boolean
        UNITS, // Only Magnitudes 
        TOLERANCE_PRECISION // All but not Boolean, String or Integer
    }

    /**
     * _dim, _ckeType, _valType and _ckeTypeName are lazy caches in which null, NONE or the empty
     * string mean "not computed yet". Nothing in this class clears them, so calling setDimension
     * after a read does not change the cached dimension or type.
     */
    protected IKweType _dim = null;
    protected IKweType _ckeType = null;
    protected PLMParm_ValuationType _valType = PLMParm_ValuationType.NONE;
    protected String _ckeTypeName = new String("");
    /**
     * This default is replaced by the object's actual type in both object-backed constructors.
     */
    protected String _PLMtype =  new String("PlmParameter");

    /**
	 * Create a PLM Parameter wrapper, from the object id.
	 * 
	 * @param context
	 *            ARulesContext
	 * @param id
	 *            PLM Parameter object id.
	 * @exception Exception
	 */
    public PlmParameterProxy(Context context, String id) throws Exception {
        super(DomainObject.newInstance(context, id));
        // The type is read from the database, replacing the "PlmParameter" default.
        _PLMtype = this.getInfo(context, "type");
    }

    /**
     * Create a PLM Parameter wrapper, with a business object.
     * 
     * @param business_object
     *            the business object associated to this proxy PLMParameter.
     */
    public PlmParameterProxy(BusinessObject business_object) {
        super(business_object);
        _PLMtype = business_object.getTypeName();

    }

    public PlmParameterProxy() {
    }
    

    /**
     * Delete an object along with its relationships. 
     * If a change id is set on the context, a LWC Delete event is logged first.
     * @param context
     * @throws Exception
     */
    public void delete(Context context) throws Exception {
    	this.delete(context, "", "");
    }
    

    /**
     * Delete an object along with its relationships. 
     * If a change id is set on the context, a LWC Delete event is logged first.
     * @param context ARulesContext
     * @param paramPid String the Pid of the deleted parameter; read from the object if empty
     * @param aggregatorObjectPid String the owner Pid to use for the LWC Delete event
     * @throws Exception
     */
    public void delete(Context context, String paramPid, String aggregatorObjectPid) throws Exception {
    	// We create a Delete event if not already done
    	String paramId = this.getId(context);
    	String changeId = (String) context.getCustomData("Change Id");
    	String deletedPid = paramPid;

    	// When no Pid is given, the physical id is read from the object. If that key is missing,
    	// the event carries an empty id.
    	if (deletedPid.isEmpty()) {
    		Map<String, String> paramInfos = getObjectDetails(context, paramId);
    		if (paramInfos.containsKey("physicalid")) deletedPid = paramInfos.get("physicalid");
    	}
		if (!deletedPid.isEmpty()) deletedPid = deletedPid.trim();
		
    	// Get "Has Parameter Been Deleted" attribute value
    	boolean hasBeenDeleted = PlmParameterPrivateServices.hasParamAlreadyBeenDeleted(context, paramId);

    	// The Delete event is logged only when a change id is set and no user fact is already
    	// open; a user fact a caller has already started is left to that caller.
    	if (null != changeId && !changeId.isEmpty() && !LWCServices.isUserFactStarted(context)) {
			boolean hasStartedTransaction = false;
    		// A transaction is started only if none is active, and only a transaction started here
    		// is committed.
    		if (!context.isTransactionActive()) {
				context.start(true);
				hasStartedTransaction = true;
			}
    		LWCServices.beginUserfact(context, "MODIFY", "");
			LWCEvent param_delete_event = new LWCEvent(deletedPid, false, "Delete", "PLM Parameter deletion");
			try {
				// An explicit aggregator Pid wins. Otherwise the owner is looked up through this
				// object's id, which is why the event is built before the object is deleted.
				String pid = null != aggregatorObjectPid && !aggregatorObjectPid.isEmpty() ? aggregatorObjectPid : this.getAggregatorPID(context);

				if (null != pid && !pid.isEmpty()) param_delete_event.setOwnerId(pid);
			} catch (Exception e) {
				// A failed owner lookup is only printed, and the event is still logged, without an
				// owner.
				e.printStackTrace();
			}
			try {
				LWCServices.logEvents(context, Arrays.asList(param_delete_event));
				LWCServices.endUserfact(context);
				if (hasStartedTransaction) context.commit();
			} catch (Exception e) {
				// The user fact and a transaction started here are closed before rethrowing.
				try {
					if (LWCServices.isUserFactStarted(context)) LWCServices.endUserfact(context);
				} catch (Exception ex) { /* errors while closing the user fact are ignored */ }
				if (hasStartedTransaction && context.isTransactionActive()) context.abort();
				throw e;
			}
		}
		// The deleted flag was read before the event, so the event is logged even for an object
		// already flagged as deleted, but the object itself is deleted only once.
		if (!hasBeenDeleted) deleteObject(context);
	}

    /**
     * Failures return an empty string instead of throwing.
     */
    public String getId(Context context) {
    	String id = "";
    	try {
    	    id = super.getId(context);
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
    	return id;
        }

    public String getObjectName(Context context) {
    	String name = "";
    	try {
    	    name = this.getName();
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
    	return name;
        }

    /**
     * Return the unique identifier of the object's aggregator.
     * @param context ARulesContext
     * @return String
     * @throws PLMParameterException
     * @throws Exception
     */
    public String getAggregatorId(Context context) throws PLMParameterException, Exception {
    	String result = "";
    	try {
    	    	PlmParameterServices svc = new PlmParameterServices();
    	    	result = svc.getAggregatorObjectId(context, this.getId(context));
    		} catch (Exception e) {
    			throw new PLMParameterException("Cannot retrieve the aggregator ID", e);
		}
    	return result;
        }

    /**
     * Return the logical identifier of the object's aggregator.
     * @param context ARulesContext
     * @return String
     * @throws PLMParameterException
     * @throws Exception
     */
    public String getAggregatorPID(Context context) throws PLMParameterException, Exception {
    	String result = "";
    	try {
    	    	PlmParameterServices svc = new PlmParameterServices();
    	    	result = svc.getAggregatorObjectPID(context, this.getId(context));
		} catch (Exception e) {
			throw new PLMParameterException("Cannot retrieve the aggregator PID", e);
		}
    	return result;
    }


    /**
     * Return the parameter's dimension
     * @param context ARulesContext
     * @return IKweType
     * @throws PLMParameterException
     * @throws Exception
     */
    public IKweType getDimension(Context context) throws PLMParameterException, Exception {
	try {
	    if (_dim == null) {
		    if (this.getId(context) != null) {
		    	IKweDictionary dico = KweInterfacesServices.getKweDictionary();
		    	StringList selectBusStmts = new StringList();
		    	selectBusStmts.add("interface.name");
		    	Map mapBusObjet = this.getBusinessObjectData(context, selectBusStmts);
		    	StringList listIntName = (StringList) mapBusObjet.get("interface.name");
		    	Iterator it = listIntName.listIterator();

		    	// The first interface that is a PLM parameter interface becomes the dimension. If
		    	// there is none, null is returned.
		    	while (it.hasNext() && (_dim == null)) {
		    		String interfaceName = (String) it.next();
		    		IKweType interface_type = dico.findType(context, interfaceName);

		    		if (PlmParameterPrivateServices.isAPLMParameterInterface(context, interface_type)) _dim = interface_type;
		    	}
			}
	    }
	} catch (Exception e) {
		throw new PLMParameterException("Cannot retrieve the dimension", e);
	}
	return _dim;
    }

    /**
     * Sets the dimension of the PLM Parameter.
     * 
     * @param context
     * @param dimension
     * @exception Exception
     *                if dimension is not a known PLM Parameter dimension
     */
    public void setDimension(Context context, IKweType dimension) throws Exception {
	// The dimension is checked before the object is opened, so a non-parameter interface is
	// refused without touching the object.
	if (! PlmParameterPrivateServices.isAPLMParameterInterface(context, dimension)) throw new Exception("'" + dimension.getName() + "' is not a known PLM Parameter dimension");
	try {
	    	// openObject reports whether this call opened the object. Passing that flag to
	    	// closeObject leaves an object the caller had already opened still open.
	    	boolean hasOpened = this.openObject(context);
	    	this.addBusinessInterface(context, new BusinessInterface(dimension.getName(), context.getVault()));
	    	this.closeObject(context, hasOpened);
	} catch (Exception e) {
		e.printStackTrace();
		throw e;
	}
    }

    /**
     * Return the user friendly title. This title can be used for display values for example.
     * @param context ARulesContext
     * @return String
     * @throws PLMParameterException
     * @throws Exception
     */
    public String getTitle(Context context) throws PLMParameterException, Exception {
    	 try {
    		 return this.getAttributeValue(context, "Title");
    	 } catch (Exception e) {
    		 throw new PLMParameterException(e);
    	 }
    }

    /**
     * Sets the user friendly title. 
     * @param context ARulesContext
     * @param title String
     * @exception Exception
     */
    public void setTitle(Context context, String title) throws PLMParameterException, Exception {
    	 try {
    		boolean hasOpened = this.openObject(context);
   		 	this.setParameterAttributeValue(context, "Title", title);
   		 	this.closeObject(context, hasOpened);
    	 } catch (Exception e) {
    		 throw new PLMParameterException(e);
    	 }
    }

    /**
     * Returns the valuation type for the PLM Parameter.
     * 
     * @param context ARulesContext
     * @return PLMParm_ValuationType
     * @exception Exception
     */
    public PLMParm_ValuationType getValuationType(Context context) throws PLMParameterException, Exception {
    	try {
    		if (_valType == PLMParm_ValuationType.NONE) {
        		String valType = this.getAttributeValue(context, "PlmParamValuationType");
        		// The attribute holds the enum ordinal, so "1" gives values()[1]. NONE also means
        		// "not read yet", so a parameter whose stored type is NONE is read again on every
        		// call. A non-numeric or out-of-range value is wrapped in PLMParameterException.
        		_valType = PLMParm_ValuationType.values()[Integer.parseInt(valType)];
			}
    	} catch (Exception e) {
    		throw new PLMParameterException(e);
    	}
    	return _valType;
    }

    /**
     * Sets the valuation type of the PLM Parameter, if not set yet.
     * @param context ARulesContext
     * @param inType PLMParm_ValuationType
     * @throws Exception
     */
    public void setValuationType(Context context, PLMParm_ValuationType inType) throws Exception {
    	try {
   		 	boolean hasOpened = this.openObject(context);

   		 	// The valuation type is write-once: a type other than NONE is never overwritten.
   		 	// _valType is not updated here, so the next getValuationType reads the new attribute.
   		 	if (this.getValuationType(context) == PLMParm_ValuationType.NONE) this.setAttributeValue(context, "PlmParamValuationType", String.valueOf(inType.ordinal()));
   		 	this.closeObject(context, hasOpened);
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
    }

    /**
     * Returns the parameter's value. Value is typed according to the parameter's dimension.
     * This method should only be used for PLMParm_ValuationType.SIMPLE parameter.
     * @param context ARulesContext
     * @return IKweValue
     * @throws PLMParamUnsupportedException is parameter is PLMParm_ValuationType.MULTI
     * @throws Exception
     */
    public IKweValue getValue(Context context) throws PLMParamUnsupportedException, Exception {
    	IKweValue val = null;
    	if (!supportsFeature(context, PlmParameterFeature.SIMPLE_VALUE)) throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");

    	// An unset value returns null instead of throwing. Callers such as getParameterValue turn
    	// that into an empty string.
    	if (isValueSet(context)) {
    		IKweValueFactory valFact = KweInterfacesServices.getKweValueFactory();
    		String strVal = this.getAttributeValue(context, buildAttrName(context, "ParameterValue"));
    		IKweType type = this.getCkeType(context);

    		// Boolean.parseBoolean ignores case, so the stored "TRUE" reads back as true and any
    		// other text reads as false. A type that matches none of these branches also yields
    		// null.
    		if (type.isaKindOf("Boolean"))
    			val = valFact.createBoolean(context, Boolean.parseBoolean(strVal));
    		else if (type.isaKindOf("String"))
    			val = valFact.createString(context, strVal);
    		else if (type.isaKindOf("Integer"))
    			val = valFact.createInteger(context, Integer.parseInt(strVal));
    		else if (type.isaKindOf("Magnitude"))
    			val = valFact.createDimension(context, (IKweMagnitude) type, Double.parseDouble(strVal));
    		else if (type.isaKindOf("Real"))
    			val = valFact.createReal(context, Double.parseDouble(strVal));
		}
    	return val;
    }

    /**
     * Assignes an Integer value to the CATIA Parameter.
     * @param context ARulesContext
     * @param value an integer no matter the underlying Integer Type
     * @return status of valuation
     * @throws PLMParamUnsupportedException if parameter is not one of the following PLMParm_ValuationType.SIMPLE
     */
    public PLMParm_ValuationStatus valuate(Context context, int value) throws PLMParamUnsupportedException {
		IKweType type = this.getCkeType(context);
		// An int is accepted for Real parameters too. It is stored as text such as "3", which
		// Double.parseDouble later reads back as 3.0.
		if (type.isaKindOf("Integer") || type.isaKindOf("Real"))
			return _valuate(context, String.valueOf(value));
		else
			throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");
	}

    /**
     * Assigns a real value to PLM Parameter. No tolerance, no precision.
     * @param context ARulesContext
     * @param value double no matter the underlying Real Type
     * @return status of valuation
     * @throws PLMParamUnsupportedException if parameter is not one of the following PLMParm_ValuationType.SIMPLE
     */
    public PLMParm_ValuationStatus valuate(Context context, double value) throws PLMParamUnsupportedException {
    	return valuate(context, value, false);
    }

    /**
     * Assigns a real value to PLM Parameter.
     * @param context ARulesContext
     * @param value double no matter the underlying Real Type
     * @param keepToleranceAndPrecision boolean to keep or not the tolerance and precision
     * @return status of valuation
     * @throws PLMParamUnsupportedException if parameter is not one of the following PLMParm_ValuationType.SIMPLE
     */
    public PLMParm_ValuationStatus valuate(Context context, double value, boolean keepToleranceAndPrecision) throws PLMParamUnsupportedException {
		IKweType type = this.getCkeType(context);
		if (type.isaKindOf("Real"))
			return _valuate(context, String.valueOf(value), keepToleranceAndPrecision);
		else
			throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");
	}

    /**
     * Assigns a string value to the CATIA Parameter.
     * @param context ARulesContext
     * @param value a String no matter the underlying String Type
     * @return status of valuation
     * @throws PLMParamUnsupportedException if parameter is not one of the following PLMParm_ValuationType.SIMPLE
     */
    public PLMParm_ValuationStatus valuate(Context context, String value) throws PLMParamUnsupportedException {
		IKweType type = this.getCkeType(context);
		if (type.isaKindOf("String"))
			return _valuate(context, String.valueOf(value));
		else
			throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");
	}

    /**
     * Assigns a boolean value to the CATIA Parameter.
     * @param context ARulesContext
     * @param value a boolean no matter the underlying boolean type
     * @return status of valuation
     * @throws PLMParamUnsupportedException if parameter is not one of the following PLMParm_ValuationType.SIMPLE
     */
    public PLMParm_ValuationStatus valuate(Context context, boolean value) throws PLMParamUnsupportedException {

		IKweType type = this.getCkeType(context);
		if (type.isaKindOf("Boolean")) {
			// Booleans are stored as "TRUE" or "FALSE" in upper case.
			String valueString = "FALSE";
			if (value) valueString = "TRUE";
			return _valuate(context, valueString);
		} else
			throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");
	}

    /**
     * Returns the validity of the PLM Parameter. A parameter is valid if it currently holds a value.
     * 
     * @param context ARulesContext
     * @return valid status
     * @exception Exception
     */
    public boolean isValueSet(Context context) throws PLMParameterException, Exception {
    	boolean isSet = false;
    	
    	try {
        	// The flag is read only once a valuation type exists. An empty or missing flag means
        	// not set.
        	if (this.getValuationType(context) != PLMParm_ValuationType.NONE) {
				String res = this.getAttributeValue(context, "ValueSet");

				if (res != null && !res.isEmpty()) isSet = Boolean.parseBoolean(res);
			}
		} catch (FrameworkException e) {
			throw new PLMParameterException(e);
		}
    	return isSet;
    }

    /**
     * Sets the PLM Parameter to uninitialized state. No values, no authorized values.
     * It does not remove all properties, only the KWE value set.
     * 
     * @exception PLMParameterException
     */
    public void unset(Context context) throws PLMParameterException, Exception {
		// Only the list attribute and the flag are cleared; the stored scalar value stays on the
		// object. getValue still returns null afterwards because it checks the flag first.
		if (this.isValueSet(context)) {
			PLMParm_ValuationType valType = this.getValuationType(context);

			if (valType != PLMParm_ValuationType.NONE) {
				if (	supportsFeature(context, PlmParameterFeature.AUTH_VALUES) || 
						supportsFeature(context, PlmParameterFeature.MULTI_VALUES) ||
						isFormattedString(context) ||
						isSubjective(context)
				) {
					// Writing an empty list stores an empty map, which clears the multi-valued
					// attribute.
					_setListValues(context, new ArrayList<String>());
				}
				this.setParameterAttributeValue(context, "ValueSet", "FALSE");
			}
		}
	}

    /**
     * Assigns a list of values to the CATIA Parameter.
     * @param context ARulesContext
     * @param valueList List
     * @return PLMParm_ValuationStatus
     * @throws Exception 
     */
    public PLMParm_ValuationStatus setMultiValues(Context context, IKweList valueList) throws Exception {
    	return setMultiValues(context, valueList, false);
    }

    /**
	 * Assigns a list of values to the CATIA Parameter.
	 * 
	 * @param context
	 *            ARulesContext
	 * @param valueList
	 *            List
	 * @param keepToleranceAndPrecision
	 *            keep or not the tolerance and precision
	 * @return status of valuation
	 * @throws Exception
	 *             if parameter cannot handle mutlivalues
	 *             PLMParm_ValuationType.MULTI).
	 */
    public PLMParm_ValuationStatus setMultiValues(Context context, IKweList valueList, boolean keepToleranceAndPrecision) throws Exception {
		int size = valueList.GetSize();
		ArrayList<String> list = new ArrayList<String>();

		// IKweList positions start at 1, so the loop runs from 1 to size inclusive.
		for (int i = 1; i <= size; i++) {
			IKweValue val = valueList.GetItem(i);
			list.add(val.asString());
		}
		return setMultiValues(context, list, keepToleranceAndPrecision);
	}

    /**
	 * Assigns a list of values to the CATIA Parameter. Note: This method will
	 * not reset the tolerance and the precision.
	 * 
	 * @param context
	 *            ARulesContext
	 * @param valueList
	 *            List
	 * @return status of valuation
	 * @throws Exception
	 *             if parameter cannot handle mutlivalues
	 *             PLMParm_ValuationType.MULTI).
	 */
    public PLMParm_ValuationStatus setMultiValues(Context context, ArrayList<String> valueList) throws Exception {
    	return setMultiValues(context, valueList, false);
    }

    /**
	 * Assigns a list of values to the CATIA Parameter.
	 * 
	 * @param context
	 *            ARulesContext
	 * @param valueList
	 * @param keepToleranceAndPrecision
	 *            keep or not the tolerance and precision
	 * @return status of valuation
	 * @throws Exception
	 *             if parameter cannot handle multivalues parameters.
	 */
    public PLMParm_ValuationStatus setMultiValues(Context context, ArrayList<String> valueList, boolean keepToleranceAndPrecision) throws Exception {
    	if (!supportsFeature(context, PlmParameterFeature.MULTI_VALUES)) throw new PLMParamUnsupportedException("This parameter can't handle multiple values");

    	PLMParm_ValuationStatus valStatus = PLMParm_ValuationStatus.VALUATION_OK;

    	// An empty list unsets the parameter instead of writing an empty list. ValueSet becomes
    	// TRUE only after a successful write.
    	if (valueList.size() > 0) {
    		valStatus = _setListValues(context, valueList, keepToleranceAndPrecision);
			if (valStatus == PLMParm_ValuationStatus.VALUATION_OK) this.setParameterAttributeValue(context, "ValueSet", "TRUE");
    	} else {
    		this.unset(context);
    	}

    	return valStatus;
	}

    /**
     * Returns the list of value of the CATIA Parameter.
     * @param context ARulesContext
     * @return List
     * @throws Exception if parameter cannot handle multivalues PLMParm_ValuationType.MULTI
     */
    public IKweList getMultiValues(Context context) throws Exception {
    	if (!supportsFeature(context, PlmParameterFeature.MULTI_VALUES)) throw new PLMParamUnsupportedException("This parameter can't handle multiple values");
    	
    	return _getListValues(context);
    }

    /**
     * Set a list of authorized values of the CATIA Parameter.
     * @param context ARulesContext
     * @param valueList List
     * @return status of valuation
     * @throws Exception if parameter cannot handle authorized values
     */
    public PLMParm_ValuationStatus setAuthorizedValues(Context context, IKweList valueList) throws Exception {
    	return setAuthorizedValues(context, valueList, false);
    }

    /**
     * Set a list of authorized values of the CATIA Parameter.
     * @param context ARulesContext
     * @param valueList List
     * @param keepToleranceAndPrecision boolean to keep or not the tolerance and precision
     * @return status of valuation
     * @throws Exception if parameter cannot handle authorized values
     */
    public PLMParm_ValuationStatus setAuthorizedValues(Context context, IKweList valueList, boolean keepToleranceAndPrecision) throws Exception {
		int size = valueList.GetSize();
		ArrayList<String> list = new ArrayList<String>();

		for (int i = 1; i <= size; i++) {
			IKweValue val = valueList.GetItem(i);
			list.add(val.asString());
		}
		return setAuthorizedValues(context, list, keepToleranceAndPrecision);
	}

    /**
     * Set a list of authorized values of the CATIA Parameter. 
     * Note: This method will not reset the tolerance and the precision
     * @param context ARulesContext
     * @param authvalues
     *            ArrayList<String>
     * @return status of valuation
     * @throws Exception if parameter cannot handle authorized values
     */
    public PLMParm_ValuationStatus setAuthorizedValues(Context context, ArrayList<String> authvalues) throws Exception {
    	return setAuthorizedValues(context, authvalues, false);
    }

    /**
     * Set a list of authorized values of the CATIA Parameter.
     * @param context ARulesContext
     * @param authvalues ArrayList<String>
     * @param keepToleranceAndPrecision boolean to keep or not the tolerance and precision values
     * @return status of valuation
     * @throws Exception ifparameter cannot handle authorized values
     */
    public PLMParm_ValuationStatus setAuthorizedValues(Context context, ArrayList<String> authvalues, boolean keepToleranceAndPrecision) throws Exception {
    	// Authorized values share the MultiValue attribute with multi values. Setting them does
    	// not change the ValueSet flag.
    	if (!supportsFeature(context, PlmParameterFeature.AUTH_VALUES)) throw new PLMParamUnsupportedException("This pkarameter can't handle authorized values");
    	return _setListValues(context, authvalues, keepToleranceAndPrecision);
    }

    /**
     * Returns a list of authorized values of the CATIA Parameter.
     * @param context ARulesContext
     * @return List
     * @throws Exception if parameter cannot handle authorized values
     */
    public IKweList getAuthorizedValues(Context context) throws Exception {
    	if (!supportsFeature(context, PlmParameterFeature.AUTH_VALUES)) throw new PLMParamUnsupportedException("This parameter can't handle authorized values");
    	return _getListValues(context);
    }

    /**
     * Sets the minimum value of authorized range for the CATIA Parameter.
     * @param context ARulesContext
     * @param minValue double
     * @return status of valuation
     * @throws Exception if parameter is not a valid integer or real with range capabilities, such as Boolean type or String type.
     */
    public PLMParm_ValuationStatus setMinValue(Context context, double minValue) throws Exception {
    	return _setRangeAttribute(context, minValue, "MinValue");
    }

    /**
     * Sets the maximum value of authorized range of the CATIA Parameter.
     * @param context ARulesContext
     * @param maxValue double
     * @return status of valuation
     * @throws Exception if parameter is not a valid integer or real with range capabilities, 
     * such as Boolean type or String type.
     */
    public PLMParm_ValuationStatus setMaxValue(Context context, double maxValue) throws Exception {
    	return _setRangeAttribute(context, maxValue, "MaxValue");
    }

    /**
	 * Sets the minimum authorized value, the low bound property, the maximum
	 * authorized value and the high bound property.
	 * 
	 * @param context
	 *            ARulesContext
	 * @param minValue
	 *            double
	 * @param minStatus
	 *            PLMParm_RangeStatus
	 * @param maxValue
	 *            double
	 * @param maxStatus
	 *            PLMParm_RangeStatus
	 * @return status of valuation
	 * @throws Exception
	 *             if parameter cannot handle range
	 */
    public PLMParm_ValuationStatus setRange(Context context, double minValue, PLMParm_RangeStatus minStatus, double maxValue, PLMParm_RangeStatus maxStatus) throws Exception {
    	return setRange(context, minValue, minStatus, maxValue, maxStatus, false);
    }

    /**
	 * Sets the minimum authorized value, the low bound property, the maximum
	 * authorized value and the high bound property. The values are written only
	 * if at least one of the bound properties is defined.
	 * 
	 * @param context
	 *            ARulesContext
	 * @param minValue
	 *            double
	 * @param minStatus
	 *            PLMParm_RangeStatus
	 * @param maxValue
	 *            double
	 * @param maxStatus
	 *            PLMParm_RangeStatus
	 * @param keepToleranceAndPrecision
	 * @return PLMParm_ValuationStatus.VALUATION_OK
	 * @throws Exception
	 *             if parameter cannot handle range
	 */
    public PLMParm_ValuationStatus setRange(Context context, double minValue, PLMParm_RangeStatus minStatus, double maxValue, PLMParm_RangeStatus maxStatus, boolean keepToleranceAndPrecision)
    		throws Exception {
    	if (!supportsFeature(context, PlmParameterFeature.RANGE))
			throw new PLMParamUnsupportedException("This parameter can't handle range");

		PLMParm_ValuationStatus status = PLMParm_ValuationStatus.VALUATION_OK;
		// Bound values are written only when at least one bound is defined, but both statuses are
		// always written. Passing two UNDEFINED statuses therefore clears the statuses and keeps
		// the old bound values.
		if (	minStatus != PLMParm_RangeStatus.UNDEFINED ||
				maxStatus != PLMParm_RangeStatus.UNDEFINED
		) {
			String simpleType = _getCkeTypeName(context);
			String valueStringMin = "";
			String valueStringMax = "";

			// Integer parameters truncate toward zero: 2.9 is stored as "2" and -2.9 as "-2".
			if (simpleType.equals("Integer")) {
				valueStringMin = String.valueOf((int) minValue);
				valueStringMax = String.valueOf((int) maxValue);
			} else {
				valueStringMin = String.valueOf(minValue);
				valueStringMax = String.valueOf(maxValue);
			}
			this.setAttributeValue(context, this.buildAttrName(context, "MinValue"), valueStringMin);
			this.setAttributeValue(context, this.buildAttrName(context, "MaxValue"), valueStringMax);
		}

		this.setAttributeValue(context, "MinRangeProperty", String.valueOf(minStatus.ordinal()));
		this.setAttributeValue(context, "MaxRangeProperty", String.valueOf(maxStatus.ordinal()));
		// A single change notification covers all four writes.
		triggerValueChange(context, this.getId(context));
		return status;
	}

    public IKweUnit getDisplayUnit(Context context) throws PLMParameterException, Exception {
    	IKweUnit unit =  null;
    	
    	try {
    		if (supportsFeature(context, PlmParameterFeature.UNITS)) {
    			String attrValue = this.getAttributeValue(context, "PlmParamDisplayUnit");
    			IKweDictionary  dict = KweInterfacesServices.getKweDictionary();

    			// With no stored display unit, the MKS unit of the magnitude is used. Parameters
    			// without units get null.
    			if (attrValue == null || attrValue.isEmpty()) {
    				unit = ((IKweMagnitude) this.getCkeType(context)).getMKSUnit();
    			} else {
    				unit =  dict.findUnitBySymbol(context, attrValue);
    			}
    		}
    	} catch (Exception e) {
    		throw new PLMParameterException(e);
    	}
    	return unit;
    }

    public void setDisplayUnit(Context context, IKweUnit unit) throws PLMParameterException, Exception {
    	try {
			// A null unit is a no-op and leaves the stored display unit unchanged.
			if (unit == null) {
				return;
			}
			if (supportsFeature(context, PlmParameterFeature.UNITS)) {
				boolean hasOpened = this.openObject(context);

				IKweMagnitude magnitudeType = (IKweMagnitude) this.getCkeType(context);
				if (magnitudeType != null) {
					IKweUnit[] units = PlmParameterMagnitudeServices.getUnits(magnitudeType);
					String testUnitSymbol = unit.getSymbol();
					boolean isOK = false;
	
					// The symbol must belong to one of the magnitude's units. An unknown symbol is
					// ignored without error, and the write is skipped when the symbol is
					// unchanged.
					for (int i = 0; i < units.length && !isOK; i++) {
						if (testUnitSymbol.equals(units[i].getSymbol())) {
							isOK = true;
						}
					}
					if (isOK && !testUnitSymbol.equals(this.getAttributeValue(context, "PlmParamDisplayUnit"))) {
						this.setAttributeValue(context, "PlmParamDisplayUnit", testUnitSymbol);
					}
					this.closeObject(context, hasOpened);
				}
			}
	    } catch (Exception e) {
	    	throw new PLMParameterException(e);
	    }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public String getRole(Context context) throws PLMParameterException, Exception {
    	try {
    		return this.getAttributeValue(context, "PlmParamRole");
    	 } catch (Exception e) {
    		 throw new PLMParameterException(e);
    	 }
    }

    public void setRole(Context context, String role) throws PLMParameterException, Exception {
    	if (role != null && !role.isEmpty()) {
    		try {
        		// Is the role valid?
        		PlmParameterServices svc = new PlmParameterServices();
        		// A non-empty message from isRoleValid is the reason the role is rejected.
        		String errorMessage = svc.isRoleValid(context, this, role, "");
        		if (!errorMessage.isEmpty()) throw new Exception(errorMessage);

        		boolean hasOpened = this.openObject(context);
        		this.setAttributeValue(context, "PlmParamRole", role);
        		this.closeObject(context, hasOpened);
    		} catch (Exception e) {
    			throw new PLMParameterException(e);
    		}
    	}
    }

    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the minimum range status of the CATIA Parameter.
     * @param context ARulesContext
     * @return minStatus PLMParm_RangeStatus.UNDEFINED if no range
     * @throws PLMParamUnsupportedException if parameter can't handle range properties such as Boolean
     */
    public PLMParm_RangeStatus getMinStatus(Context context) throws PLMParamUnsupportedException, Exception {
    	return _getRangeStatus(context, "MinRangeProperty");
    }

    /**
     * Returns the minimum value of range of the CATIA Parameter.
     * @param context ARulesContext
     * @return minValue double
     * @throws PLMParamUnsupportedException if parameter can't handle range properties
     */
    public double getMinValue(Context context) throws PLMParamUnsupportedException, Exception {
    	return _getRangeValue(context, "MinValue");
    }

    /**
     * Returns the maximum range status of the CATIA Parameter.
     * @param context ARulesContext
     * @return maxStatus PLMParm_RangeStatus.UNDEFINED if no range
     * @throws PLMParamUnsupportedException if parameter can't handle range properties such as Boolean
     */
    public PLMParm_RangeStatus getMaxStatus(Context context) throws PLMParamUnsupportedException, Exception {
    	return _getRangeStatus(context, "MaxRangeProperty");
    }

    /**
     * Returns the maximum value of range of the CATIA Parameter.
     * @param context ARulesContext
     * @return maxValue double
     * @throws PLMParamUnsupportedException if parameter can't handle range properties such a Boolean
     */
    public double getMaxValue(Context context) throws PLMParamUnsupportedException, Exception {
    	return _getRangeValue(context, "MaxValue");
    }

    /**
     * Sets the tolerance minimum value. Parameter can be of absolute type (actual value) or percentage type [0;1].
     * @param context ARulesContext
     * @param value double
     * @param inPercent boolean
     * @return status of valuation
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public PLMParm_ValuationStatus setToleranceMin(Context context, double value, boolean inPercent) throws PLMParamUnsupportedException, Exception {
    	return _setToleranceMinMax(context, value, inPercent, "PlmParamToleranceMin");
    }

    /**
     * Sets the tolerance maximum value. Parameter can be of absolute type (actual value) or percentage type [0;1].
     * @param context ARulesContext
     * @param value double
     * @param inPercent boolean
     * @return status of valuation
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public PLMParm_ValuationStatus setToleranceMax(Context context, double value, boolean inPercent) throws PLMParamUnsupportedException, Exception {
    	return _setToleranceMinMax(context, value, inPercent, "PlmParamToleranceMax");
    }

    /**
     * Sets the tolerance. Parameter can be of absolute type (actual value) or percentage type (double [0;1]). 
     * @param context ARulesContext
     * @param value double
     * @param inPercent boolean
     * @return status of valuation
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public PLMParm_ValuationStatus setTolerance(Context context, double value, boolean inPercent) throws PLMParamUnsupportedException, Exception {
		// The max is written only if the min was accepted. A refused min returns before anything
		// is written, so neither bound changes.
		PLMParm_ValuationStatus valStatus = setToleranceMin(context, value, inPercent);
		// do we reach still reach the valuate method i.e. min is coherent?
		if (PLMParm_ValuationStatus.VALUATION_OK == valStatus) {
			valStatus = setToleranceMax(context, value, inPercent);
		} 
		return valStatus;
	}

    /**
     * Unsets the tolerance. Nothing is done if tolerance not set. 
     * @param context ARulesContext
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public void unsetTolerance(Context context) throws Exception {
    	if (this.isToleranceSet(context)) {
    		// Only the flag is reset to "0". The stored bounds remain, but the getters return 0
    		// while the flag is unset.
    		this.setParameterAttributeValue(context, "PlmParamToleranceSet", "0");
		}
    }

    
    public PLMParm_TolerancePrecisionStatus getToleranceStatus(Context context) throws Exception {
    	return _getTolerancePrecisionStatus(context, "PlmParamToleranceSet");
    }

    public PLMParm_TolerancePrecisionStatus getPrecisionStatus(Context context) throws Exception {
    	return _getTolerancePrecisionStatus(context, "PlmParamPrecisionSet");
    }

    /**
     * Returns if the tolerance is set or not.
     * @param context ARulesContext
     * @return boolean
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public boolean isToleranceSet(Context context) throws Exception {
		PLMParm_TolerancePrecisionStatus tolStatus = this.getToleranceStatus(context);

		return (PLMParm_TolerancePrecisionStatus.TolerancePrecisionStatus.ISSET == tolStatus._isSetStatus);
	}

    public boolean isToleranceAPercentage(Context context) throws Exception {
		PLMParm_TolerancePrecisionStatus tolStatus = this.getToleranceStatus(context);

		return (PLMParm_TolerancePrecisionStatus.PercentageStatus.PERCENTAGE == tolStatus._percentageStatus);
	}

    /**
     * Returns the tolerance minimum value.
     * @param context ARulesContext
     * @return double
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public double getToleranceMin(Context context) throws PLMParamUnsupportedException, Exception {
    	return _getToleranceMinMax(context, "PlmParamToleranceMin");
    }

    /**
     * Returns the tolerance maximum value.
     * @param context ARulesContext
     * @return double
     * @throws PLMParamUnsupportedException  if parameter can't handle tolerance and precision capabilities
     */
    public double getToleranceMax(Context context) throws PLMParamUnsupportedException, Exception {
    	return _getToleranceMinMax(context, "PlmParamToleranceMax");
    }

    /**
     * Sets the precision minimum value. Parameter can be of absolute type (actual value) or percentage
     * type (double [0;1]). 
     * @param context ARulesContext
     * @param value double
     * @param inPercent boolean
     * @return status of valuation
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public PLMParm_ValuationStatus setPrecisionMin(Context context, double value, boolean inPercent) throws PLMParamUnsupportedException, Exception {
    	return _setPrecisionMinMax(context, value, inPercent, "PlmParamPrecisionMin");
    }

    /**
     * Sets the precision maximum value. Parameter can be of absolute type (actual value) or percentage
     * type (double [0;1]). 
     * @param context ARulesContext
     * @param value double
     * @param inPercent boolean
     * @return status of valuation
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public PLMParm_ValuationStatus setPrecisionMax(Context context, double value, boolean inPercent) throws PLMParamUnsupportedException, Exception {
    	return _setPrecisionMinMax(context, value, inPercent, "PlmParamPrecisionMax");
    }

    /**
     * Sets the precision. Parameter can be of absolute type (actual value) 
     * or percentage type (double [0;1]). 
     * @param context ARulesContext
     * @param value double
     * @param inPercent boolean
     * @return status of valuation
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public PLMParm_ValuationStatus setPrecision(Context context, double value, boolean inPercent) throws PLMParamUnsupportedException, Exception {
		// The same sequencing applies to precision: the max is written only after the min has been
		// accepted.
		PLMParm_ValuationStatus valStatus = setPrecisionMin(context, value, inPercent);
		// do we reach still reach the valuate method i.e. min is coherent
		if (PLMParm_ValuationStatus.VALUATION_OK == valStatus) {
			valStatus = setPrecisionMax(context, value, inPercent);
		} 
		return valStatus;
	}

    /**
     * Unsets the precision. Nothing is done if precision not set. 
     * @param context ARulesContext
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public void unsetPrecision(Context context) throws Exception {
    	if (this.isPrecisionSet(context)) {
    		this.setParameterAttributeValue(context, "PlmParamPrecisionSet", "0");
		}
    }

    /**
     * Returns if the precision is set or not.
     * @param context ARulesContext
     * @return boolean
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public boolean isPrecisionSet(Context context) throws Exception {
		PLMParm_TolerancePrecisionStatus tolStatus = this.getPrecisionStatus(context);

		return (PLMParm_TolerancePrecisionStatus.TolerancePrecisionStatus.ISSET == tolStatus._isSetStatus);
	}

    public boolean isPrecisionAPercentage(Context context) throws Exception {
		PLMParm_TolerancePrecisionStatus tolStatus = this.getPrecisionStatus(context);

		return (PLMParm_TolerancePrecisionStatus.PercentageStatus.PERCENTAGE == tolStatus._percentageStatus);
	}

    /**
     * Returns the precision minimum value.
     * @param context ARulesContext
     * @return double
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public double getPrecisionMin(Context context) throws PLMParamUnsupportedException, Exception {
    	return _getPrecisionMinMax(context, "PlmParamPrecisionMin");
    }

    /**
     * Returns the precision maximum value.
     * @param context ARulesContext
     * @return double
     * @throws PLMParamUnsupportedException if parameter can't handle tolerance and precision capabilities
     */
    public double getPrecisionMax(Context context) throws PLMParamUnsupportedException, Exception {
    	return _getPrecisionMinMax(context, "PlmParamPrecisionMax");
    }


    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the parameter's value. Value is typed according to the parameter's dimension and converted in the parameter's display unit if requested.
     * If value is of a non Magnitude type the parameter's display unit is ignored. This method should only be used for PLMParm_ValuationType.SIMPLE parameter.
     * @param context ARulesContext
     * @return IKweValue
     * @throws Exception if parameter is PLMParm_ValuationType.MULTI
     */
    public IKweValue getValueForDisplay(Context context) throws Exception {
    	IKweValue kweForDisplay = this.getValue(context);

    	if (null != kweForDisplay && supportsFeature(context, PlmParameterFeature.UNITS)) {
    		// The conversion is applied in place on the value object that is returned.
    		double valueForDisplay = PlmParameterPrivateServices.convertToUnit(context, this.getDisplayUnit(context), kweForDisplay.realValue());
    		kweForDisplay.setRealValue(valueForDisplay);
    	}
    	return kweForDisplay;
    }

    public PLMParm_ValuationStatus valuateForDisplay(Context context, int value) throws PLMParamUnsupportedException {
		PLMParm_ValuationStatus valStatus = PLMParm_ValuationStatus.UNAUTHORIZED;

		try {
			IKweType type = this.getCkeType(context);
			// Integer types carry no unit and are stored directly. Every other type goes through
			// the double path and its unit conversion. Unsupported operations are rethrown, and
			// other failures are printed and return UNAUTHORIZED.
			valStatus = (null != type && type.isaKindOf("Integer")) ? this.valuate(context, value) : this.valuateForDisplay(context, (double) value);
		} catch (PLMParamUnsupportedException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valStatus;
	}

    public PLMParm_ValuationStatus valuateForDisplay(Context context, double value) throws Exception {
	return valuateForDisplay(context, value, false);
    }

    public PLMParm_ValuationStatus valuateForDisplay(Context context, double value, boolean keepToleranceAndPrecision) throws Exception {
		double valueForValuation = value;

		// The display value is converted to MKS before storing; for example, 25 entered in
		// millimetres is stored as 0.025.
		if (supportsFeature(context, PlmParameterFeature.UNITS))
			valueForValuation = PlmParameterPrivateServices.convertToMKS(context, this.getDisplayUnit(context), value); // value in MKS

		return this.valuate(context, valueForValuation, keepToleranceAndPrecision);
    }

    public PLMParm_ValuationStatus valuateForDisplay(Context context, String value) throws PLMParamUnsupportedException {
    	// No display unit for String types
    	return this.valuate(context, value);
    }

    public PLMParm_ValuationStatus valuateForDisplay(Context context, boolean value) throws PLMParamUnsupportedException {
    	// No display unit for Boolean types
    	return this.valuate(context, value);
    }

    /**
     * Assigns a list of values to the CATIA Parameter converted in the parameter's display unit if requested. Note: This method will not reset the tolerance and the precision.
     * @param context ARulesContext
     * @param valueList List
     * @return status of valuation
     * @throws Exception if parameter cannot handle multiple values
     */
    public PLMParm_ValuationStatus setMultiValuesForDisplay(Context context, IKweList valueList) throws PLMParamUnsupportedException, Exception {
    	return setMultiValuesForDisplay(context, valueList, false);
    }

    /**
	 * Assigns a list of values to the CATIA Parameter converted in the
	 * parameter's display unit if requested.
	 * 
	 * @param context
	 *            ARulesContext
	 * @param valueList
	 *            List
	 * @param keepToleranceAndPrecision
	 *            keep or not the tolerance and precision
	 * @return status of valuation
	 * @throws Exception
	 *             if parameter cannot handle multiple values
	 */
    public PLMParm_ValuationStatus setMultiValuesForDisplay(Context context, IKweList valueList, boolean keepToleranceAndPrecision) throws PLMParamUnsupportedException, Exception {
    	IKweList valuesForValuate = valueList;
    	
    	if (supportsFeature(context, PlmParameterFeature.UNITS)) {
    		IKweValueFactory kve_fact = KweInterfacesServices.getKweValueFactory();
    		IKweDictionary kwe_dict = KweInterfacesServices.getKweDictionary();
    		IKweType kwe_type = kwe_dict.findType(context, "List");
    		// A fresh list of new reals is built so that the in-place conversion done by _toMKS
    		// does not change the caller's list.
    		valuesForValuate = (IKweList) kwe_type.createValue(context, null).instanceValue();
    		for (int i = 1; i <= valueList.GetSize(); i++) {
				valuesForValuate.InsertItem(i, kve_fact.createReal(context, valueList.GetItem(i).realValue()));
			}
    		_toMKS(context, valuesForValuate);
    	}
    	return this.setMultiValues(context, valuesForValuate, keepToleranceAndPrecision);
    }

    public IKweList getMultiValuesForDisplay(Context context) throws Exception {
    	IKweList valuesForDisplay = this.getMultiValues(context);

    	if (supportsFeature(context, PlmParameterFeature.UNITS)) _toDisplayUnit(context, valuesForDisplay);
    	return valuesForDisplay;
    }

    /**
     * Assigns a list of authorized values to the CATIA Parameter converted into the parameter's display unit, if requested. 
     * Note: This method will not reset the tolerance and the precision.
     * @param context ARulesContext
     * @param authorizedvaluesForDisplay List
     * @return status of valuation
     * @throws PLMParamUnsupportedException
     */
    public PLMParm_ValuationStatus setAuthorizedValuesForDisplay(Context context, IKweList authorizedvaluesForDisplay) throws PLMParamUnsupportedException, Exception {
    	return setAuthorizedValuesForDisplay(context, authorizedvaluesForDisplay, false);
    }

    /**
     * Assigns a list of authorized values to the CATIA Parameter converted into the parameter's display unit, if requested. 
     * Note: This method will not reset the tolerance and the precision.
     * @param context ARulesContext
     * @param authorizedvaluesForDisplay List
     * @param keepToleranceAndPrecision boolean
     * @return status of valuation
     * @throws PLMParamUnsupportedException
     */
    public PLMParm_ValuationStatus setAuthorizedValuesForDisplay(Context context, IKweList authorizedvaluesForDisplay, boolean keepToleranceAndPrecision) throws PLMParamUnsupportedException, Exception {
    	PLMParm_ValuationStatus valStatus = PLMParm_ValuationStatus.VALUATION_OK;
    	
    	if (supportsFeature(context, PlmParameterFeature.UNITS)) {
    		// Conversion to MKS.
			IKweDictionary kwe_dict = KweInterfacesServices.getKweDictionary();
			IKweValueFactory kve_fact = KweInterfacesServices.getKweValueFactory();
			// This copy is converted to MKS for storage, while the caller's list stays in display
			// units for the checks below.
			IKweList authorizedValuesOnDisk = (IKweList) kwe_dict.findType(context, "List").createValue(context, null).instanceValue();

			for (int i = 1; i <= authorizedvaluesForDisplay.GetSize(); i++) {
				authorizedValuesOnDisk.InsertItem(i, kve_fact.createReal(context, authorizedvaluesForDisplay.GetItem(i).realValue()));
			}
			_toMKS(context, authorizedValuesOnDisk);

			List<String> authorizedStringsForDisplay = new ArrayList<String>();
			int size = authorizedvaluesForDisplay.GetSize();

			for (int i = 1; i <= size; i++) {
				IKweValue val = authorizedvaluesForDisplay.GetItem(i);
				// Null entries are skipped for the checks but not for the stored copy.
				if (null != val) authorizedStringsForDisplay.add(val.asString());
			}

			// Check the display values before writing on disk.
			valStatus = this._isAuthorizedValueForDisplayOK(context, authorizedStringsForDisplay);

			// If valStatus is OK and no exception is thrown, set the values on the parameter
			if (PLMParm_ValuationStatus.VALUATION_OK == valStatus) valStatus = setAuthorizedValues(context, authorizedValuesOnDisk, true);
		} else {
			valStatus = setAuthorizedValues(context, authorizedvaluesForDisplay, keepToleranceAndPrecision);
		}
    	return valStatus;
	}

    protected PLMParm_ValuationStatus _isAuthorizedValueForDisplayOK(	Context context, 
    																	List<String> authorizedvaluesForDisplay
    ) throws Exception {
    	PLMParm_ValuationStatus	valStatus = PLMParm_ValuationStatus.VALUATION_OK;
    	IKweValue val = this.getValueForDisplay(context);
    	
    	// An unset value is always UNAUTHORIZED, so with units the value has to be set before its
    	// authorized values.
    	if (	null == val || 
    			!_isAuthorizedValueForDisplay(context, val.asString(), authorizedvaluesForDisplay)
    	) valStatus = PLMParm_ValuationStatus.UNAUTHORIZED;

    	// "In range" is checked only for parameters supporting a range.
    	if (supportsFeature(context, PlmParameterFeature.RANGE)) {
    		// Every entry is parsed as a double and compared with the range in display units. The
    		// loop stops at the first entry out of range.
    		for (int it = 0 ; it<authorizedvaluesForDisplay.size() && valStatus==PLMParm_ValuationStatus.VALUATION_OK; it++) {
    			if (!this.isWithinRangeForDisplay(context, Double.parseDouble(authorizedvaluesForDisplay.get(it)))) valStatus = PLMParm_ValuationStatus.OUT_OF_RANGE;
    		}
    	}
    	return valStatus;
    }

    public boolean _isAuthorizedValueForDisplay(	Context context, 
    												String strVal, 
    												List<String> authorizedvaluesForDisplay
    ) throws Exception {
    	boolean rc = false;
    	if (supportsFeature(context, PlmParameterFeature.AUTH_VALUES)) {
    		int valNb = authorizedvaluesForDisplay.size();

    		// An empty list accepts any value.
    		if (valNb == 0) rc = true;

    		IKweType type = this.getDimension(context);

    		double epsilon = ParameterInterfacesServices.getEpsilon(context, type);
    		// Real types are compared within the dimension's epsilon; all other types need an
    		// exact string match.
    		if (this.getCkeType(context).isaKindOf("Real")) {
    			double dbToTest = Double.valueOf (strVal);

    			for (int it = 0; it < valNb && !rc; it++) {
    				// Need to compare differently numbers since "numerical
    				// incertitude" can occur between those numbers
    				if (PlmParameterPrivateServices.compareWithEpsilon (	Double.valueOf(authorizedvaluesForDisplay.get(it)).doubleValue(),
    																		dbToTest,
    																		epsilon) == 0) rc = true;
    			}
    		} else {
    			for (int it = 0 ; it<authorizedvaluesForDisplay.size() && !rc; it++) {
    				if (authorizedvaluesForDisplay.get(it).equals(strVal)) rc = true;
    			}
    		}
    	} else {
    		// Parameters that cannot hold authorized values accept every value.
    		rc = true;
    	}
    	return rc;
    }


    public boolean isWithinRangeForDisplay(Context context, double valueForDisplay) throws Exception {
		if (!supportsFeature(context, PlmParameterFeature.RANGE)) return true;

		IKweType type = this.getDimension(context);

		// Epsilon used to compare the value with the range bounds expressed in the display unit.
		double eps = ParameterInterfacesServices.getEpsilon(context, type);

		// The bounds are read in the display unit, so the value being compared must be in the
		// display unit too. isWithinRange returns 0 when the value is inside the range.
		PLMParm_RangeStatus min_status = getMinStatus(context);
		double min_value = getMinValueForDisplay(context);
		PLMParm_RangeStatus max_status = getMaxStatus(context);
		double max_value = getMaxValueForDisplay(context);
		int rc = PlmParameterPrivateServices.isWithinRange(valueForDisplay, min_value, min_status, max_value, max_status, eps);

		return (rc == 0);
	}

    /**
	 * Returns the list of authorized values of the CATIA Parameter.
	 * 
	 * @param context
	 *            ARulesContext
	 * @return an IKweList of the authorized values of the parameter converted in the parameter's display unit if requested
	 * @throws Exception if parameter cannot handle authorized values
	 */
    public IKweList getAuthorizedValuesForDisplay(Context context) throws PLMParamUnsupportedException, Exception {
    	IKweList valuesForDisplay = getAuthorizedValues(context);
    	
    	if (supportsFeature(context, PlmParameterFeature.UNITS)) _toDisplayUnit(context, valuesForDisplay);
    	return valuesForDisplay;
    }

    /**
	 * Sets the minimum value of authorized range of the PLM Parameter.
	 * 
	 * @param context
	 *            ARulesContext
	 * @param minValueForDisplay
	 *            double
	 * @return status of valuation
	 * @throws Exception
	 *             if parameter cannot handle range or
	 *             if parameter has units and value can't be converted in MKS.
	 */
    public PLMParm_ValuationStatus setMinValueForDisplay(Context context, double minValueForDisplay) throws PLMParamUnsupportedException, Exception {
		double minValueOnDisk = minValueForDisplay;

		if (supportsFeature(context, PlmParameterFeature.UNITS)) minValueOnDisk = PlmParameterPrivateServices.convertToMKS(context, this.getDisplayUnit(context), minValueForDisplay);

		return this.setMinValue(context, minValueOnDisk);
    }

    /**
	 * Sets the maximum value of authorized range of the PLM Parameter.
	 * 
	 * @param context
	 *            ARulesContext
	 * @param maxValueForDisplay
	 *            double
	 * @return status of valuation
	 * @throws Exception
	 *             if parameter cannot handle range or
	 *             if parameter has units and value can't be converted in MKS.
	 */
    public PLMParm_ValuationStatus setMaxValueForDisplay(Context context, double maxValueForDisplay) throws PLMParamUnsupportedException, Exception {
		double maxValueOnDisk = maxValueForDisplay;

		if (supportsFeature(context, PlmParameterFeature.UNITS)) maxValueOnDisk = PlmParameterPrivateServices.convertToMKS(context, this.getDisplayUnit(context), maxValueForDisplay);

		return this.setMaxValue(context, maxValueOnDisk);
    }

    /**
	 * Sets the minimum authorized value, the low bound property, the maximum authorized value and the high bound property,
	 * the values being expressed in the parameter's display unit.
	 * 
	 * @param context
	 *            ARulesContext
	 * @param minValueForDisplay
	 *            double
	 * @param minStatus
	 *            PLMParm_RangeStatus
	 * @param maxValueForDisplay
	 *            double
	 * @param maxStatus
	 *            PLMParm_RangeStatus
	 * @return status of valuation
	 * @throws Exception
	 *             if parameter cannot handle range
	 */
    public PLMParm_ValuationStatus setRangeForDisplay(	Context context, 
    													double minValueForDisplay, 
    													PLMParm_RangeStatus minStatus, 
    													double maxValueForDisplay, 
    													PLMParm_RangeStatus maxStatus) throws PLMParamUnsupportedException, Exception {
    	return this.setRangeForDisplay(context, minValueForDisplay, minStatus, maxValueForDisplay, maxStatus, false);
    }

    /**
	 * Sets the minimum authorized value, the low bound property, the maximum authorized value and the high bound property,
	 * the values being expressed in the parameter's display unit.
	 * 
	 * @param context
	 *            ARulesContext
	 * @param minValueForDisplay
	 *            double
	 * @param minStatus
	 *            PLMParm_RangeStatus
	 * @param maxValueForDisplay
	 *            double
	 * @param maxStatus
	 *            PLMParm_RangeStatus
	 * @param keepToleranceAndPrecision
	 *            boolean
	 * @return status of valuation
	 * @throws Exception
	 *             if parameter cannot handle range
	 */
    public PLMParm_ValuationStatus setRangeForDisplay(	Context context, 
    													double minValueForDisplay, 
    													PLMParm_RangeStatus minStatus, 
    													double maxValueForDisplay, 
    													PLMParm_RangeStatus maxStatus, 
    													boolean keepToleranceAndPrecision
    ) throws PLMParamUnsupportedException, Exception {
    	double minValueOnDisk = minValueForDisplay;
    	double maxValueOnDisk = maxValueForDisplay;

    	if (supportsFeature(context, PlmParameterFeature.UNITS)) {
			IKweUnit unit = this.getDisplayUnit(context);

			minValueOnDisk = PlmParameterPrivateServices.convertToMKS(context, unit, minValueForDisplay);
			maxValueOnDisk = PlmParameterPrivateServices.convertToMKS(context, unit, maxValueForDisplay);
		}
    	return this.setRange(context, minValueOnDisk, minStatus, maxValueOnDisk, maxStatus, keepToleranceAndPrecision);
    }

    /**
     * Returns the minimum value of range of the CATIA Parameter expressed in the parameter's display unit.
     * @param context ARulesContext.
     * @return minValueForDisplay in the display unit of the parameter.
     * @throws PLMParamUnsupportedException if parameter can't handle range properties.
     * @throws Exception if conversion to the parameter's display unit fails.
     */
    public double getMinValueForDisplay(Context context) throws PLMParamUnsupportedException, Exception {
    	double minValueForDisplay = this.getMinValue(context);

    	if (supportsFeature(context, PlmParameterFeature.UNITS)) minValueForDisplay = PlmParameterPrivateServices.convertToUnit(context, this.getDisplayUnit(context), minValueForDisplay);
    	return minValueForDisplay;
    }

    /**
     * Returns the maximum value of range of the CATIA Parameter expressed in the parameter's display unit.
     * @param context ARulesContext.
     * @return double maxValueForDisplay in the display unit of the parameter.
     * @throws PLMParamUnsupportedException if parameter can't handle range properties.
     * @throws Exception if conversion to the parameter's display unit fails.
     */
    public double getMaxValueForDisplay(Context context) throws PLMParamUnsupportedException, Exception {
    	double maxValueForDisplay = this.getMaxValue(context);

    	if (supportsFeature(context, PlmParameterFeature.UNITS)) maxValueForDisplay = PlmParameterPrivateServices.convertToUnit(context, this.getDisplayUnit(context), maxValueForDisplay);
    	return maxValueForDisplay;
    }

    public double getToleranceMinForDisplay(Context context) throws Exception {
    	return _getToleranceMinMaxForDisplay(context, true);
    }

    public double getToleranceMaxForDisplay(Context context) throws Exception {
    	return _getToleranceMinMaxForDisplay(context, false);
    }

    public double getPrecisionMinForDisplay(Context context) throws Exception {
    	return _getPrecisionMinMaxForDisplay(context, true);
    }

    public double getPrecisionMaxForDisplay(Context context) throws Exception {
    	return _getPrecisionMinMaxForDisplay(context, false);
    }

    /**
     * Returns 0 when the tolerance is not set, because getToleranceMin and getToleranceMax return
     * 0 in that case.
     */
    private double _getToleranceMinMaxForDisplay(Context context, boolean bCheckMin) throws Exception {
		double result = bCheckMin ? this.getToleranceMin(context) : this.getToleranceMax(context);

		if (isToleranceSet(context)) {
	        if (isToleranceAPercentage(context) ) {
	        	// OK return value in percent
	        	result = (PlmParameterPrivateServices.roundValue(context, result) * 100);
			} else {
				// In case of unit tolerance, convert the result into the parameter's display unit.
				IKweUnit paramDisplayunit = this.getDisplayUnit(context);

				if (null != paramDisplayunit) result = paramDisplayunit.value(result);
				result = PlmParameterPrivateServices.roundValue(context, result);
			}
	    }
		return result;
	}

    /**
     * Works like the tolerance version: an unset precision gives 0, a percentage is shown out of
     * 100, and an absolute amount is shown in the display unit.
     */
    private double _getPrecisionMinMaxForDisplay(Context context, boolean bCheckMin) throws Exception {
		double result = bCheckMin ? this.getPrecisionMin(context) : this.getPrecisionMax(context);

		if (isPrecisionSet(context)) {
			if (isPrecisionAPercentage(context) ) {
				// OK return value in percent
				result = (PlmParameterPrivateServices.roundValue (context, result) * 100);
			} else {
				// In case of unit precision, convert the result into the parameter's display unit.
				IKweUnit paramDisplayunit = this.getDisplayUnit(context);
				if (null != paramDisplayunit) result = paramDisplayunit.value(result);
				result = PlmParameterPrivateServices.roundValue(context,  result);
			}
	    }
		return result;
	}

    /**
	 * Sets the tolerance value. Parameter can be of absolute type (actual value) or percentage
	 * type (value in percent).
	 * 
	 * @param context
	 *            ARulesContext
	 * @param value
	 *            double
	 * @param inPercent
	 *            boolean
	 * @return status of valuation
	 * @throws PLMParamUnsupportedException
	 *             if parameter can't handle tolerance and precision capabilities
	 */
    public PLMParm_ValuationStatus setToleranceForDisplay(Context context, double value, boolean inPercent) throws PLMParamUnsupportedException, Exception {
		PLMParm_ValuationStatus valStatus = setToleranceMinForDisplay(context, value, inPercent);
		// do we still reach the valuate method i.e. min is coherent
		if (PLMParm_ValuationStatus.VALUATION_OK == valStatus) {
			valStatus = setToleranceMaxForDisplay(context, value, inPercent);
		} 
		return valStatus;
	}

    /**
	 * Sets the tolerance minimum value. Parameter can be of absolute type (actual value) or
	 * percentage type (value in percent).
	 * 
	 * @param context
	 *            ARulesContext
	 * @param minValueForDisplay
	 *            double
	 * @param inPercent
	 *            boolean
	 * @return status of valuation
	 * @throws PLMParamUnsupportedException
	 *             if parameter can't handle tolerance and precision capabilities
	 */
    public PLMParm_ValuationStatus setToleranceMinForDisplay(Context context, double minValueForDisplay, boolean inPercent) throws PLMParamUnsupportedException, Exception {
    	return _setToleranceMinMaxForDisplay(context, minValueForDisplay, inPercent, true);
    }

    /**
	 * Sets the tolerance maximum value. Parameter can be of absolute type
	 * (actual value) or percentage type (value in percent).
	 * 
	 * @param context
	 *            ARulesContext
	 * @param maxValueForDisplay
	 *            double
	 * @param inPercent
	 *            boolean
	 * @return status of valuation
	 * @throws PLMParamUnsupportedException
	 *             if parameter can't handle tolerance and precision capabilities
	 */
    public PLMParm_ValuationStatus setToleranceMaxForDisplay(Context context, double maxValueForDisplay, boolean inPercent) throws PLMParamUnsupportedException, Exception {
    	return _setToleranceMinMaxForDisplay(context, maxValueForDisplay, inPercent, false);
    }

    private PLMParm_ValuationStatus _setToleranceMinMaxForDisplay(Context context, double minMaxValueForDisplay,  boolean inPercent, boolean bCheckMin) throws PLMParamUnsupportedException, Exception {
    	if (!supportsFeature(context, PlmParameterFeature.TOLERANCE_PRECISION)) throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");

    	double minMaxValue = minMaxValueForDisplay;

    	try {
			if (inPercent) {
				// Display percentages become stored fractions: 5 becomes 0.05.
				minMaxValue /= 100;
			} else {
				// always use the parameter's display unit.
				IKweUnit paramDisplayunit = this.getDisplayUnit(context);
				// An absolute display amount is converted from the display unit to the stored unit
				// before the coherence checks run.
				if (null != paramDisplayunit) minMaxValue = paramDisplayunit.convert(minMaxValueForDisplay); // Make sure the conversion has been made compared to the user entry.
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	return bCheckMin ? setToleranceMin(context, minMaxValue, inPercent) : setToleranceMax(context, minMaxValue, inPercent);
    }

    /**
	 * Sets the precision value. Parameter can be of absolute type (actual value) or percentage
	 * type (value in percent).
	 * 
	 * @param context
	 *            ARulesContext
	 * @param value
	 *            double
	 * @param inPercent
	 *            boolean
	 * @return status of valuation
	 * @throws PLMParamUnsupportedException
	 *             if parameter can't handle tolerance and precision capabilities
	 */
    public PLMParm_ValuationStatus setPrecisionForDisplay(Context context, double value, boolean inPercent) throws PLMParamUnsupportedException, Exception {
		PLMParm_ValuationStatus valStatus = setPrecisionMinForDisplay(context, value, inPercent);
		// do we still reach the valuate method i.e. min is coherent
		if (PLMParm_ValuationStatus.VALUATION_OK == valStatus) {
			valStatus = setPrecisionMaxForDisplay(context, value, inPercent);
		}
		return valStatus;
	}

    /**
	 * Sets the precision minimum value. Parameter can be of absolute type (actual value) or
	 * percentage type (value in percent).
	 * 
	 * @param context
	 *            ARulesContext
	 * @param minValueForDisplay
	 *            double
	 * @param inPercent
	 *            boolean
	 * @return status of valuation
	 * @throws PLMParamUnsupportedException
	 *             if parameter can't handle tolerance and precision capabilities
	 */
    public PLMParm_ValuationStatus setPrecisionMinForDisplay(Context context, double minValueForDisplay,  boolean inPercent) throws PLMParamUnsupportedException, Exception {
    	return _setPrecisionMinMaxForDisplay(context, minValueForDisplay, inPercent, true);
    }

    /**
	 * Sets the precision maximum value. Parameter can be of absolute type (actual value) or
	 * percentage type (value in percent).
	 * 
	 * @param context
	 *            ARulesContext
	 * @param maxValueForDisplay
	 *            double
	 * @param inPercent
	 *            boolean
	 * @return status of valuation
	 * @throws PLMParamUnsupportedException
	 *             if parameter can't handle tolerance and precision capabilities
	 */
    public PLMParm_ValuationStatus setPrecisionMaxForDisplay(Context context, double maxValueForDisplay,  boolean inPercent) throws PLMParamUnsupportedException, Exception {
    	return _setPrecisionMinMaxForDisplay(context, maxValueForDisplay, inPercent, false);
    }

    private PLMParm_ValuationStatus _setPrecisionMinMaxForDisplay(Context context, double minMaxValueForDisplay, boolean inPercent, boolean bCheckMin) throws PLMParamUnsupportedException, Exception {
    	if (!supportsFeature(context, PlmParameterFeature.TOLERANCE_PRECISION)) throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");

    	double minMaxValue = minMaxValueForDisplay;

    	try {
			if (inPercent) {
				minMaxValue /= 100;
			} else {
				// always use the parameter's display unit.
				IKweUnit paramDisplayunit = this.getDisplayUnit(context);
				if (null != paramDisplayunit) minMaxValue = paramDisplayunit.convert(minMaxValueForDisplay); // Make sure the conversion has been made compared to the user entry.
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	return bCheckMin ? setPrecisionMin(context, minMaxValue, inPercent) : setPrecisionMax(context, minMaxValue, inPercent);
    }

    /**
     * The rules are: SIMPLE_VALUE needs a SIMPLE valuation type; RANGE excludes Boolean and
     * String; AUTH_VALUES needs SIMPLE and not Boolean; MULTI_VALUES needs MULTI and not Boolean;
     * UNITS needs a Magnitude; TOLERANCE_PRECISION excludes Boolean, String and Integer.
     */
    public boolean supportsFeature(Context context, PlmParameterFeature feature) {
		boolean supportsFeature = false;
		try {
			PLMParm_ValuationType valType = this.getValuationType(context);
			IKweType type = this.getCkeType(context);

			// Each feature starts as supported and its case clears it. Any exception leaves false,
			// so a parameter whose type cannot be read is treated as supporting nothing.
			supportsFeature = true;

			switch (feature) {
			case SIMPLE_VALUE: { 
				if (valType != PLMParm_ValuationType.SIMPLE) supportsFeature = false;
				break;
			}
			case RANGE: { 
				if (type.isaKindOf("Boolean") || type.isaKindOf("String")) supportsFeature = false;
				break;
			}
			case AUTH_VALUES: {
				if (valType != PLMParm_ValuationType.SIMPLE || type.isaKindOf("Boolean")) supportsFeature = false;
				break;
			}
			case MULTI_VALUES: {
				if (valType != PLMParm_ValuationType.MULTI || type.isaKindOf("Boolean")) supportsFeature = false;
				break;
			}
			case UNITS: {
				if (!type.isaKindOf("Magnitude")) supportsFeature = false;
				break;
			}
			case TOLERANCE_PRECISION: {
				if (type.isaKindOf("Boolean") || type.isaKindOf("String") || type.isaKindOf("Integer")) supportsFeature = false;
				break;
			}
			default: { 
				supportsFeature = false;
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return supportsFeature;
	}

    public boolean isFormattedString(Context context) throws PLMParameterException, Exception {
	boolean rc = false;
	IKweType theType = this.getDimension(context);
	// Formatted strings are matched by kind, so derived types count as well.
	if (theType.isaKindOf("FormattedStringParameter")) rc = true;
	return rc;
    }

    public boolean isSubjective(Context context) throws PLMParamUnsupportedException, Exception {
    	boolean rc = false;
    	IKweType theType = this.getDimension(context);
    	// Subjective parameters are matched only by their exact dimension name.
    	if (theType.getName().equals("SubjectivityParameter")) rc = true;
    	return rc;
    }
    

    /**
     * Builds the per-type attribute name. For example, "Integer" + "MinValue" gives
     * "IntegerMinValue", which is looked up as schema property "attribute_IntegerMinValue". A
     * non-empty mapping replaces the built name.
     */
    protected String buildAttrName(Context context, String attrSuffix) throws Exception {
    	String attr_name = "";
    	try {
    		attr_name = _getCkeTypeName(context) + attrSuffix;
    		String propAttrName = PropertyUtil.getSchemaProperty(context, "attribute_" + attr_name);
    		if (!propAttrName.isEmpty()) attr_name = propAttrName;
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
    	return attr_name;
    }

    protected IKweType getCkeType(Context context) {
    	try {
			if (_ckeType == null ) {
				String typeName = _getCkeTypeName(context);
				IKweDictionary dict = KweInterfacesServices.getKweDictionary();

				// Dimensions listed without units are resolved as plain types and all others as
				// magnitudes. This is what makes UNITS support follow the dimension. A failed
				// lookup is only printed and leaves null.
				if (PlmParameterPrivateServices._DimensionsWithoutUnits.contains(typeName)) {
					_ckeType = dict.findType(context, typeName);
				} else {
					_ckeType = (IKweType) dict.findMagnitude(context, typeName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return _ckeType;
    }

    // Convenience method to set an attribute on the parameter and notify that the object has been updated.
    protected void setParameterAttributeValue(Context context, String attrName, String attrValue) throws Exception {
		// The attribute is written before the notification, so whatever reacts to the update sees
		// the new value.
		this.setAttributeValue(context, attrName, attrValue);
		this.triggerValueChange(context, this.getId(context));
	}

    /*
     * Notifies a value change on the given object by setting its bus updatestamp.
     */
    protected void triggerValueChange(Context context, String objectIdToBeNotified) throws Exception {
		try { // This code will notify that the BO has been updated by setting the bus updatestamp.
			String[] cmdArgs = new String[1];
			cmdArgs[0] = objectIdToBeNotified;
			// The object id is the only argument to setBusUpdatestamp. Failures are printed and
			// rethrown to the writer.
			JPO.invoke(context, "emxSetUpdatestampTrigger", null, "setBusUpdatestamp", cmdArgs); // Returns a java.lang.Object.
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

    /**
     * Set the list values on the multi-valued attribute of the parameter.
     * Caller must make sure parameter is correct.
     * 
     * @param context
     * @param listvalues
     * @exception Exception
     */
    protected PLMParm_ValuationStatus _setListValues(Context context, ArrayList<String> listvalues) throws Exception {
    	return _setListValues(context, listvalues, false);
    }

    /**
     * Set the list values on the multi-valued attribute of the parameter.
     * Caller must make sure parameter is correct.
     * 
     * @param context
     * @param listvalues
     * @exception Exception
     */
    protected PLMParm_ValuationStatus _setListValues(Context context, ArrayList<String> listvalues, boolean keepToleranceAndPrecision) throws Exception {
    	if (!supportsFeature(context, PlmParameterFeature.AUTH_VALUES) && !supportsFeature(context, PlmParameterFeature.MULTI_VALUES)) throw new PLMParamUnsupportedException("Operation is not supported on this PLM Parameter");

    	try {
			boolean hasOpened = this.openObject(context);
			String attrName = this.buildAttrName(context, "MultiValue");
			StringList aList = new StringList();
			aList.add(attrName);
			AttributeList attrList = this.getAttributes(context, aList);
			Attribute tmpAttr = (Attribute) attrList.get(0);

			// Values are written only when the attribute is multi-valued.
			if (tmpAttr.isMultiVal()) {
				Map valuesByPosition = new HashMap();
				for (int i = 0; i < listvalues.size(); i++) {
					// Keys run from 1 to n in list order, so ["a", "b"] becomes {1: "a", 2: "b"}.
					valuesByPosition.put(i + 1, listvalues.get(i));
				}
				Attribute multiValueAttr = new Attribute(new AttributeType(attrName), valuesByPosition);
				AttributeList aAttrList = new AttributeList();
				aAttrList.add(multiValueAttr);
				this.setAttributeValues(context, aAttrList);
			}
			this.closeObject(context, hasOpened);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	return PLMParm_ValuationStatus.VALUATION_OK;
    }

    protected PLMParm_ValuationStatus _valuate(Context context, String val) throws PLMParamUnsupportedException {
    	return _valuate(context, val, false);
    }

    protected PLMParm_ValuationStatus _valuate(Context context, String val, boolean keepToleranceAndPrecision) throws PLMParamUnsupportedException {
    	if (!supportsFeature(context, PlmParameterFeature.SIMPLE_VALUE)) throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");

		try {
			// setParameterAttributeValue sends one change notification. The ValueSet flag is then
			// written without a second one. Any failure surfaces as PLMParamUnsupportedException.
			this.setParameterAttributeValue(context, this.buildAttrName(context, "ParameterValue"), val);
			this.setAttributeValue(context, "ValueSet", "TRUE");
		} catch (Exception e) {
			throw new PLMParamUnsupportedException(e);
		}
    	return PLMParm_ValuationStatus.VALUATION_OK;
    }

    protected PLMParm_ValuationStatus _setRangeAttribute(Context context, double value, String attrName) throws Exception {
		if (!supportsFeature(context, PlmParameterFeature.RANGE)) throw new PLMParamUnsupportedException("This parameter can't handle range");

		String simpleType = _getCkeTypeName(context);
		String strValue = "";
		// This uses the same truncation as setRange: 2.9 is stored as "2" on an Integer parameter.
		if (simpleType.equals("Integer")) {
			strValue = String.valueOf ((int) value);
		} else {
			strValue = String.valueOf (value);
		}
		String rangeAttrName = "MinRangeProperty";
		if (attrName.equals("MaxValue")) rangeAttrName = "MaxRangeProperty";
		this.setParameterAttributeValue(context, this.buildAttrName(context, attrName), strValue);
		// Setting one bound also marks that bound INCLUSIVE, replacing an earlier EXCLUSIVE
		// status.
		this.setAttributeValue(context, rangeAttrName, String.valueOf(PLMParm_RangeStatus.INCLUSIVE.ordinal()));
		
		return PLMParm_ValuationStatus.VALUATION_OK;
    }

    private String _getCkeTypeName(Context context) {
    	try {
			if (_ckeTypeName.equals("")) {
				// Formatted strings and subjective parameters are stored through the String
				// attributes, whatever their dimension.
				if (this.isFormattedString(context) || isSubjective(context)) {
					_ckeTypeName = "String";
				} else {
						// The dimension name with PARAMETER_STRING removed becomes the simple type
						// name. That name is used to build attribute names and is compared with
						// "Integer" in the range methods.
						_ckeTypeName = getDimension(context).getName().replace(PlmParameterPrivateServices.PARAMETER_STRING, "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return _ckeTypeName;
    }

    /**
     * Get the authorized values or multi values stored on the multi-valued attribute of the parameter.
     * Caller must make sure parameter is correct.
     * 
     * @param context
     * @exception Exception
     */
    private IKweList _getListValues(Context context) throws Exception {
    	if (!supportsFeature(context, PlmParameterFeature.AUTH_VALUES) && !supportsFeature(context, PlmParameterFeature.MULTI_VALUES)) throw new PLMParamUnsupportedException("Operation is not supported on this PLM Parameter");

    	IKweDictionary kwe_dict = KweInterfacesServices.getKweDictionary();
    	IKweType kwe_type = kwe_dict.findType(context, "List");
		IKweValue value_to_return = kwe_type.createValue(context, null);
		IKweList valueList = (IKweList) value_to_return.instanceValue();

		String attrName = this.buildAttrName(context, "MultiValue");

		StringList aList = new StringList();
		aList.add(attrName);
		AttributeList attrList = this.getAttributes(context, aList);

		// A missing attribute gives an empty list.
		if (attrList.size() == 1) {
			Attribute tmpAttr = (Attribute) attrList.get(0);

			if (tmpAttr.isMultiVal()) {
				StringList valStringList = tmpAttr.getValueList();
				int listSize = valStringList.size();

				IKweValueFactory kve_fact = KweInterfacesServices.getKweValueFactory();
				IKweType type = this.getCkeType(context);

				// String, Integer and Real or Magnitude lists are built. Other types give an empty
				// list, and an entry that cannot be parsed throws NumberFormatException.
				if (type.isaKindOf("String")) {
					for (int i = 0; i < listSize; i++) {
						valueList.InsertItem(i + 1, kve_fact.createString(context,valStringList.get(i)));
					}
				} else if (type.isaKindOf("Integer")) {
					for (int i = 0; i < listSize; i++) {
						valueList.InsertItem(i + 1, kve_fact.createInteger(context,Integer.parseInt(valStringList.get(i))));
					}
				} else if (type.isaKindOf("Magnitude") || type.isaKindOf("Real")) {
					for (int i = 0; i < listSize; i++) {
						valueList.InsertItem(i + 1, kve_fact.createReal(context,Double.parseDouble(valStringList.get(i))));
					}
				}
			}
		}
    	return valueList;
    }

    /**
     * Return the range property of the parameter.
     * @param context context.
     * @return range property of the parameter; PLMParm_RangeStatus.UNDEFINED if range property not set.
     * @throws PLMParamUnsupportedException
     */
    private PLMParm_RangeStatus _getRangeStatus(Context context, String inProperty) throws PLMParamUnsupportedException, Exception {
		if (!supportsFeature(context, PlmParameterFeature.RANGE)) throw new PLMParamUnsupportedException("This parameter can't handle range");

		PLMParm_RangeStatus sts = PLMParm_RangeStatus.UNDEFINED;
		String statusCode = this.getAttributeValue(context, inProperty);

		// The stored code is read as an integer. 1 and 3 give INCLUSIVE, 2 and 4 give EXCLUSIVE,
		// and any other number, including 0, leaves UNDEFINED. An empty or non-numeric attribute
		// throws NumberFormatException instead of falling back to UNDEFINED.
		switch (Integer.parseInt(statusCode)) {
		case 1:
			sts = PLMParm_RangeStatus.INCLUSIVE;
			break;
		case 2:
			sts = PLMParm_RangeStatus.EXCLUSIVE;
			break;
		case 3:
			sts = PLMParm_RangeStatus.INCLUSIVE;
			break;
		case 4:
			sts = PLMParm_RangeStatus.EXCLUSIVE;
			break;
		}
		return sts;
    }

    /**
     * Returns the range of parameter.
     * 
     * @param context
     * @param inPropertyName
     * @return the range value.
     * @throws PLMParamUnsupportedException
     */
    private double _getRangeValue(Context context, String inPropertyName) throws PLMParamUnsupportedException, Exception {
		if (!supportsFeature(context, PlmParameterFeature.RANGE)) throw new PLMParamUnsupportedException("This parameter can't handle range");

		double boundValue = 0;
		IKweType type = this.getDimension(context);
		String storedValue = this.getAttributeValue(context, this.buildAttrName(context, inPropertyName));

		// The dimension decides the parse: Integer dimensions are read as int. An empty attribute
		// throws NumberFormatException.
		if (type.isaKindOf("Integer"))
			boundValue = Integer.parseInt(storedValue);
		else
			boundValue = Double.parseDouble(storedValue);
		return boundValue;
	}

    private void _toDisplayUnit(Context context, IKweList list) throws Exception {
		List<Double> listOnDisk = new ArrayList<Double>();

		// The values are copied into a List<Double> for the conversion service and then written
		// back with i - 1, because IKweList positions start at 1.
		for (int i = 1; i <= list.GetSize(); i++) {
			listOnDisk.add(new Double(list.GetItem(i).realValue()));
		}
		PlmParameterPrivateServices.convertToUnit(context, this.getDisplayUnit(context), listOnDisk);

		for (int i = 1; i <= list.GetSize(); i++) {
			list.GetItem(i).setRealValue(listOnDisk.get(i-1));
		}
	}

    private void _toMKS(Context context, IKweList list) throws Exception {
		List<Double> listOnDisplay = new ArrayList<Double>();

		// This mirrors _toDisplayUnit: the values are converted from the display unit to MKS and
		// then written back into the same items.
		for (int i = 1; i <= list.GetSize(); i++) {
			listOnDisplay.add(new Double(list.GetItem(i).realValue()));
		}
		PlmParameterPrivateServices.convertToMKS(context, this.getDisplayUnit(context), listOnDisplay);

		for (int i = 1; i <= list.GetSize(); i++) {
			list.GetItem(i).setRealValue(listOnDisplay.get(i-1));
		}
	}

    /**
     * An absolute tolerance must be at least as wide as the widest stored precision bound. For
     * example, a precision of min -0.2 and max 0.1 gives 0.2, so a tolerance of 0.15 returns
     * INVALID_RANGE and 0.25 goes on. Percentage tolerances skip this check. Nothing is written
     * when the check fails.
     */
    private PLMParm_ValuationStatus _setToleranceMinMax(Context context, double inTolerance, boolean inPercent, String inToleranceAttrName) throws PLMParamUnsupportedException, Exception {
		if (!inPercent) { // Check if a precision already exists that would be greater than the absolute tolerance.
			PLMParm_TolerancePrecisionStatus precisionStatus = this.getPrecisionStatus(context);
			if (PLMParm_TolerancePrecisionStatus.TolerancePrecisionStatus.ISSET == precisionStatus._isSetStatus) {
				double precisionMinAbsolute = this.getPrecisionMin(context);
				double precisionMaxAbsolute = this.getPrecisionMax(context);
				// This branch runs only for an absolute tolerance, so the mode test below matches
				// only a precision stored as a percentage. Passing !precisionIsInPercentModeOnDisk
				// (false) then turns that ratio into an absolute amount before the comparison.
				boolean precisionIsInPercentModeOnDisk = PLMParm_TolerancePrecisionStatus.PercentageStatus.PERCENTAGE == precisionStatus._percentageStatus;

				// Check whether precision properties exist in a coherent mode, i.e. the same mode as the tolerance.
				if ((precisionIsInPercentModeOnDisk && (!inPercent)) || (!precisionIsInPercentModeOnDisk && inPercent)) {
					// convert Precision values in percentage into value in absolute mode, or vice et versa
					precisionMinAbsolute = _convertTolerancePrecision(context, precisionMinAbsolute, !precisionIsInPercentModeOnDisk, false);
					precisionMaxAbsolute = _convertTolerancePrecision(context, precisionMaxAbsolute, !precisionIsInPercentModeOnDisk, false);
				}
				if (precisionMinAbsolute < 0) precisionMinAbsolute = -precisionMinAbsolute;
				if (precisionMaxAbsolute < 0) precisionMaxAbsolute = -precisionMaxAbsolute;
				// Signs are dropped first, so the larger magnitude of the two bounds is the one
				// the tolerance must cover.
				double precisionAbs = (precisionMinAbsolute > precisionMaxAbsolute) ? precisionMinAbsolute : precisionMaxAbsolute;
				if (inTolerance < precisionAbs) return PLMParm_ValuationStatus.INVALID_RANGE;
			}
		}
		return _setTolerancePrecisionMinMax(context, inTolerance, inPercent, inToleranceAttrName, "PlmParamToleranceSet");
	}

    /**
     * This mirrors the tolerance rule: an absolute precision must not exceed the narrowest stored
     * tolerance bound. For example, a tolerance of min -0.3 and max 0.5 gives 0.3, so a precision
     * of 0.4 returns INVALID_RANGE. Percentage precisions skip this check.
     */
    private PLMParm_ValuationStatus _setPrecisionMinMax(Context context, double inPrecision, boolean inPercent, String inPrecisionAttrName) throws PLMParamUnsupportedException, Exception {
		if (!inPercent) {
			// Check if a tolerance already exists that would be lower than the absolute precision.
			PLMParm_TolerancePrecisionStatus toleranceStatus = this.getToleranceStatus(context);
			if (PLMParm_TolerancePrecisionStatus.TolerancePrecisionStatus.ISSET == toleranceStatus._isSetStatus) {
				double toleranceMinAbsolute = this.getToleranceMin(context);
				double toleranceMaxAbsolute = this.getToleranceMax(context);
				boolean toleranceIsInPercentModeOnDisk = PLMParm_TolerancePrecisionStatus.PercentageStatus.PERCENTAGE == toleranceStatus._percentageStatus;

				// Check whether tolerance properties exist in a coherent mode, i.e. the same mode as the precision.
				if ((toleranceIsInPercentModeOnDisk && (!inPercent)) || (!toleranceIsInPercentModeOnDisk && inPercent)) {
					// convert Tolerance values in percentage into value in absolute mode, or vice et versa
					toleranceMinAbsolute = _convertTolerancePrecision(context, toleranceMinAbsolute, !toleranceIsInPercentModeOnDisk, false);
					toleranceMaxAbsolute = _convertTolerancePrecision(context, toleranceMaxAbsolute, !toleranceIsInPercentModeOnDisk, false);
				}
				if (toleranceMinAbsolute < 0) toleranceMinAbsolute = -toleranceMinAbsolute;
				if (toleranceMaxAbsolute < 0) toleranceMaxAbsolute = -toleranceMaxAbsolute;
				// Here the smaller magnitude is kept, because the precision has to fit inside
				// every tolerance bound.
				double toleranceAbs = (toleranceMinAbsolute < toleranceMaxAbsolute) ? toleranceMinAbsolute : toleranceMaxAbsolute;

				if (toleranceAbs < inPrecision) return PLMParm_ValuationStatus.INVALID_RANGE;
			}
		}
		return _setTolerancePrecisionMinMax(context, inPrecision, inPercent, inPrecisionAttrName, "PlmParamPrecisionSet");
	}

    private PLMParm_ValuationStatus _setTolerancePrecisionMinMax(	Context context, 
        		   													double value, 
        		   													boolean inPercent, 
        		   													String inMinMaxAttrName, 
        		   													String inIsSetAttrName
    ) throws PLMParamUnsupportedException, Exception {
    	if (!supportsFeature(context, PlmParameterFeature.TOLERANCE_PRECISION)) throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");

    	// Percentages are stored as fractions, so 0.05 means five percent. Anything outside [0, 1]
    	// is refused before anything is written.
    	if (inPercent) {
			if (value < 0 || value > 1) return PLMParm_ValuationStatus.OUT_OF_RANGE;
		} else {
			// if valuated, check that tolerance and precision are lower than
			// the value
			IKweValue val = this.getValue(context);
			if (null != val && val.realValue() < value) return PLMParm_ValuationStatus.INVALID_RANGE;
		}
		boolean hasOpened = false;
		try {
			hasOpened = this.openObject(context);
			this.setParameterAttributeValue(context, inMinMaxAttrName, String.valueOf(value));
			// This flag is the one _getTolerancePrecisionStatus decodes: "1" for a percentage and
			// "2" for an absolute amount.
			this.setAttributeValue(context, inIsSetAttrName, inPercent ? "1" : "2");
			this.closeObject(context, hasOpened);
		} catch (Exception e) {
			e.printStackTrace();
			this.closeObject(context, hasOpened);
			throw e;
		}
    	return PLMParm_ValuationStatus.VALUATION_OK;
    }

    private PLMParm_TolerancePrecisionStatus _getTolerancePrecisionStatus(Context context, String inAttribute) throws Exception {
    	if (!supportsFeature(context, PlmParameterFeature.TOLERANCE_PRECISION)) throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");

    	PLMParm_TolerancePrecisionStatus status = new PLMParm_TolerancePrecisionStatus();

    	// Check Percentage state
    	String isSetFlag = this.getAttributeValue(context, inAttribute);

    	// The flag values this class writes are "0" for unset, "1" for percentage and "2" for
    	// absolute. Only "0", empty and null mark the status UNDEFINED, and only "2" marks it
    	// ABSOLUTE. Any other value keeps whatever the new status object starts with.
    	if (null == isSetFlag || isSetFlag.isEmpty() || isSetFlag.equals("0"))
    		status._isSetStatus = PLMParm_TolerancePrecisionStatus.TolerancePrecisionStatus.UNDEFINED;
	    else if (isSetFlag.equals("2"))
	    	status._percentageStatus = PLMParm_TolerancePrecisionStatus.PercentageStatus.ABSOLUTE;
    	return status;
    }

    private double _getToleranceMinMax(Context context, String attributeName) throws Exception {
    	// An unset tolerance reads as 0 without its attribute being read.
    	if (isToleranceSet(context))
    		return _getTolerancePrecisionMinMax(context, attributeName);
    	else
    		return 0;
    }

    private double _getPrecisionMinMax(Context context, String attributeName) throws Exception {
    	// An unset precision reads as 0 without its attribute being read.
    	if (isPrecisionSet(context))
    		return _getTolerancePrecisionMinMax(context, attributeName);
    	else
    		return 0;
    }

    private double _getTolerancePrecisionMinMax(Context context, String valueAttributeName) throws Exception {
    	if (!supportsFeature(context, PlmParameterFeature.TOLERANCE_PRECISION)) throw new PLMParamUnsupportedException("Operation not supported on this PLM Parameter");

    	try {
    		double valueOnDisk = 0;
			IKweValueFactory kve_fact = KweInterfacesServices.getKweValueFactory();

			// Without a value factory the result is 0.
			if (null != kve_fact) {
				String strValue = this.getAttributeValue(context, valueAttributeName);
				IKweType type = getCkeType(context);

				// Magnitudes are rebuilt as dimension values before the real number is read from
				// them.
				if (type.isaKindOf("Magnitude")) {
					valueOnDisk = kve_fact.createDimension(context, (IKweMagnitude) type, Double.parseDouble(strValue)).realValue();
				} else if (type.isaKindOf("Real")) {
					valueOnDisk = Double.parseDouble(strValue);
				}
    		}
			return valueOnDisk;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

    /**
     * Converts a tolerance or precision between a ratio of the parameter's current value and an
     * absolute amount. With inPercentage true an absolute amount becomes a ratio; with false a
     * ratio becomes an absolute amount. With bUseDisplayUnit the value is read in the display unit
     * and ratios are percentages (0 to 100) instead of fractions (0 to 1).
     */
    protected double _convertTolerancePrecision(	Context context, 
    												double inPrecisionTolerance, 
    												boolean inPercentage,
    												boolean bUseDisplayUnit
    ) throws Exception {
    	double result = inPrecisionTolerance;

    	try {
    		IKweValue value = bUseDisplayUnit ? this.getValueForDisplay(context) : this.getValue(context);
    		double currentValue = value.realValue();
    		
    		if (inPercentage) {
    			// Absolute to ratio: 0.5 on a value of 10 gives 0.05, or 5 in display form. A
    			// ratio above 1 is collapsed to 0, and a negative ratio from a negative value is
    			// made positive.
    			result = inPrecisionTolerance / currentValue;

        		if (result < 0)
        			result = -result;
        		else if (result > 1)
        			result = 0;
        		if (bUseDisplayUnit) result = result * 100;
    		} else {
    			// Ratio to absolute: 0.05 on a value of 10 gives 0.5. In display form the input is
    			// a percentage, so 5 on a value of 10 also gives 5 * 10 / 100 = 0.5.
    			result = inPrecisionTolerance * currentValue;
				if (bUseDisplayUnit) result = result / 100;
    		}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
    	return result;
    }

    public String getParameterValue(Context context) throws Exception {
    	String paramValue = "";
    	IKweValue kweValue = this.getValue(context);
    	if (kweValue != null) {
    		paramValue = kweValue.asString();
    	}
    	return paramValue;
    }

    public String getParameterDimension(Context context) throws Exception {
    	String dimension = "";
    	IKweType dimensionType = this.getDimension(context);
    	if (dimensionType != null) {
    		dimension = dimensionType.getName();
    	}
    	return dimension;
    }

    public void setParameterTitle(Context context, String title) throws Exception {
    	this.setTitle(context, title);
    }

    public void setParameterValue(Context context, String value) throws PLMParamUnsupportedException, Exception {
    	this._valuate(context, value);
    }

    /**
     * Use this method to set IKweValue and min/max with min/max status. 
     * @param context
     * @param value
     * @param min
     * @param minStatus
     * @param max
     * @param maxStatus
     * @param authorizedvaluesForDisplay
     * @return
     * @throws PLMParamUnsupportedException
     * @throws Exception
     */
    public PLMParm_ValuationStatus setValuesForDisplay(	Context context, IKweValue value, double min, PLMParm_RangeStatus minStatus, double max, PLMParm_RangeStatus maxStatus, IKweList authorizedvaluesForDisplay
    ) throws PLMParamUnsupportedException, Exception {
    	return setValuesForDisplay(context, value, min, minStatus, max, maxStatus, authorizedvaluesForDisplay, false);
    }

    public PLMParm_ValuationStatus setValuesForDisplay(	Context context, IKweValue value, double min, PLMParm_RangeStatus minStatus, double max, PLMParm_RangeStatus maxStatus, IKweList authorizedvaluesForDisplay, boolean keepToleranceAndPrecision
    ) throws PLMParamUnsupportedException, Exception {
    	PLMParm_ValuationStatus valStatus = PLMParm_ValuationStatus.VALUATION_OK;

		String simpleType = this._getCkeTypeName(context);
		PLMParm_ValuationType paramValuationType = this.getValuationType(context);
		boolean hasCreatedTransaction = false;

		// The order is range, then value, then authorized values. Authorized values come last
		// because _isAuthorizedValueForDisplayOK checks the value already stored against the new
		// list.
		try {
			// set range, value and authorized values, in this order.
			if (!context.isTransactionActive()) {
				context.start(true);
				hasCreatedTransaction = true;
			}
			// Clearing first keeps old list values and the old value flag from outliving the new
			// settings.
			this.unset(context);

			// Set range if defined
			if (valStatus == PLMParm_ValuationStatus.VALUATION_OK && supportsFeature(context, PlmParameterFeature.RANGE))	{
				valStatus = this.setRangeForDisplay(context, min, minStatus, max, maxStatus, keepToleranceAndPrecision);
			}
			// OK Set value in range:
			if (value != null)	{
				if (valStatus == PLMParm_ValuationStatus.VALUATION_OK && paramValuationType == PLMParm_ValuationType.SIMPLE) {
					if (simpleType.equals("Boolean")) {
						valStatus = this.valuateForDisplay(context, value.booleanValue());
					} else if (simpleType.equals("String")) {
						valStatus = this.valuateForDisplay(context, value.asString());
					} else if (simpleType.equals("Integer")) {
						valStatus = this.valuateForDisplay(context, value.intValue());
					} else {
						valStatus = this.valuateForDisplay(context, value.realValue(), keepToleranceAndPrecision);
					}
					// OK Set list of authorized values if any
					if (authorizedvaluesForDisplay != null && valStatus == PLMParm_ValuationStatus.VALUATION_OK && supportsFeature(context, PlmParameterFeature.AUTH_VALUES)) {
						valStatus = this.setAuthorizedValuesForDisplay(context, authorizedvaluesForDisplay, keepToleranceAndPrecision);
					}
				} else if (paramValuationType == PLMParm_ValuationType.MULTI) {
					// For MULTI parameters the value itself must hold a list, and
					// authorizedvaluesForDisplay is not used.
					valStatus = this.setMultiValuesForDisplay(context, (IKweList) value.instanceValue(), keepToleranceAndPrecision);   
				}
			}
			if (hasCreatedTransaction) {
				if (valStatus == PLMParm_ValuationStatus.VALUATION_OK) {
					context.commit();
				} else {
					context.abort();
				}
			}
		} catch (Exception e) {
			// Only a transaction started by this call is aborted before the exception is rethrown.
			if (context.isTransactionActive() && hasCreatedTransaction) context.abort();
				throw e;
		}
		return valStatus;
    }

    public Map<String, Object> getValuesForDisplay(Context context) throws PLMParamUnsupportedException, Exception {
		List<String> ids = new ArrayList<String>();
		ids.add(this.getId(context));
		List<Map<String, Object>> dataList = ParameterInterfacesServices.getPlmParameterUtilities().getParametersWithAllAttributes(context, ids);
		
		// Returns null when the utilities return no row for this id.
		return null != dataList && dataList.size() > 0 ? dataList.get(0) : null;
    }
}
