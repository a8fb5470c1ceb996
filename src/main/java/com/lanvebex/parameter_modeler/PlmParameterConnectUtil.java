package com.lanvebex.parameter_modeler;

import com.lanvebex.parameter_interfaces.IParameterConnectServices;
import com.lanvebex.parameter_interfaces.IParameterProtectedServices;
import com.lanvebex.parameter_interfaces.IPlmParameter;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.StringList;

public class PlmParameterConnectUtil implements IParameterConnectServices, IParameterProtectedServices {

	/**
	 * Each call returns a new instance. The class holds no fields.
	 */
	public static IParameterConnectServices getConnectServices(){
		return new PlmParameterConnectUtil();
	}
	public static IParameterProtectedServices getProtectedServices(){
		return new PlmParameterConnectUtil();
	}

	@Override
	public IPlmParameter aggregateNew(Context iContext, String iAggregatorId, String iType, String iName)
	throws Exception {
		// Any failure is printed and rethrown.
		try{
			// Create a new object
			String id = PlmParameter.createNewInstance(iContext, iType, iName);
			//Aggregate that newly created object
			this.connectParameters(iContext, iAggregatorId,new String[]{id}, PlmParameterUtil.RELATIONSHIP_PARAMETER_AGGREGATION);
			// Return a class handler
			IPlmParameter param = new PlmParameter(iContext, id);
			return param;
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public IPlmParameter aggregateCopy(Context iContext, String iAggregatorId, IPlmParameter iObjectToCopyId,
			String iCopyName) throws Exception {
		// Any failure is printed and rethrown.
		try{
			//Duplicate object
			PlmParameter parameter = new PlmParameter(iContext, iObjectToCopyId.getId(iContext));
			String newObjectId = parameter.cloneParameter(iContext,iCopyName);
			//Aggregate that newly created object
			this.connectParameters(iContext, iAggregatorId, new String[]{newObjectId}, PlmParameterUtil.RELATIONSHIP_PARAMETER_AGGREGATION);
			IPlmParameter returnedParameter = new PlmParameter(iContext, newObjectId);
			return returnedParameter;
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public String getAggregatorObjectId(Context iContext, String iAggregatedObjectId) throws Exception {
		StringList relNames = new StringList();
		relNames.add(PlmParameterUtil.RELATIONSHIP_PARAMETER_AGGREGATION);
		try{
			// Seek parent that aggregates the current parameter
			MapList connectedObjects = this.getConnectedObjects(iContext, iAggregatedObjectId, DomainObject.QUERY_WILDCARD, relNames);
			// Uses the wildcard type, so the search goes toward parents. More than one aggregator
			// is an error, and none gives null.
			if(connectedObjects.size() > 1)
			{
				//Error : Cannot have more than one aggregation parent for a parameter
				throw new Exception("Warning : Parameter is aggregated by more than one object");
			}
			else if(connectedObjects.size() == 1){
				//Retrieve adapted aggregator object id
				Map connectedObject = (Map)connectedObjects.get(0);
				String connectedObjectId = (String)connectedObject.get(DomainObject.SELECT_ID);
				return connectedObjectId;
			}
			else{
				return null;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public boolean isAggregated(Context iContext, String iObjectId) throws Exception {
		StringList relNames = new StringList();
		relNames.add(PlmParameterUtil.RELATIONSHIP_PARAMETER_AGGREGATION);
		try{
			// Verify if object is aggregated (has a parent relationship)
			MapList connectedObjects = this.getConnectedObjects(iContext, iObjectId, DomainObject.QUERY_WILDCARD, relNames);
			// Any aggregation parent at all counts, including several.
			if(connectedObjects.size() <1){
				return false;
			}
			else {
				return true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public IPlmParameter[] getConnectedParameters(Context iContext, String iObjectId, StringList irelNamesList)
	throws Exception {
		try{
			int i = 0;
			// Seek connected parameters of the object id
			MapList connectedObjects = this.getConnectedObjects(iContext, iObjectId, PlmParameterUtil.TYPE_PLMPARAMETER,irelNamesList);
			// Retrieve parameters
			IPlmParameter[] returnedParameters = new IPlmParameter[connectedObjects.size()];
			for(Iterator i_MapList = connectedObjects.listIterator();i_MapList.hasNext();){
				Map connectedObject = (Map)i_MapList.next();
				String connectedObjectId = (String) connectedObject.get(DomainObject.SELECT_ID);
				returnedParameters[i++] = new PlmParameter(iContext,connectedObjectId);
			}
			return returnedParameters;
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public MapList getConnectedObjects(Context iContext, String iObjectId, String iObjectTypePattern,
			StringList irelNamesList) throws Exception {
		return this.getConnectedObjects(iContext, iObjectId, iObjectTypePattern, irelNamesList,false);
	}

	@Override
	public MapList getConnectedObjects(Context iContext, String iObjectId, String iObjectTypePattern,
			StringList irelNamesList, boolean iMatchOwnerFilter) throws Exception {
		try{
			// Create an object from the current object id
			DomainObject currentObject = DomainObject.newInstance(iContext, iObjectId);
			// Dummy selects to retrieve associated objects
			StringList objectSelectables = new StringList();
			objectSelectables.add(DomainObject.SELECT_ID);
			StringList relSelectables = new StringList();
			relSelectables.add(DomainObject.SELECT_RELATIONSHIP_ID);
			// Store results inside a maplist
			short levelLookup = 1; // Level of Look up is one

			MapList returnedResults = new MapList();
			// Look for related objects matching patterns inside IrelNamesList
			String ownerPattern = "";
			// With the filter on, only objects owned by the context user are kept.
			if (iMatchOwnerFilter)
				ownerPattern = DomainObject.SELECT_OWNER + "==\"" + iContext.getUser() + "\"";
			// Results are joined per relationship name, so an object linked by several of the
			// names appears more than once. An empty name list gives an empty result.
			for (ListIterator j = irelNamesList.listIterator(); j.hasNext();) {
				String localRelName = (String) j.next();
				// If associate with a parameter then search from parameter to objectId
				// else search from current object to objectId
				MapList relatedObjects;
				// Parameter searches expand from the current object toward its parameters and
				// apply the owner filter. Any other type pattern expands the other way, toward
				// parents, with no owner filter.
				if(iObjectTypePattern.equals(PlmParameterUtil.TYPE_PLMPARAMETER)){
					relatedObjects = currentObject.getRelatedObjects(
							iContext,
							localRelName,
							iObjectTypePattern,
							objectSelectables,
							relSelectables,
							false,
							true,
							levelLookup,
							ownerPattern, // object where clause
							"", // relationship where clause
							0);
				}
				else{
					relatedObjects = currentObject.getRelatedObjects(
							iContext,
							localRelName,
							iObjectTypePattern,
							objectSelectables,
							relSelectables,
							true,
							false,
							levelLookup,
							"", // object where clause
							"", // relationship where clause
							0);
				}
				// Adding the related objects to the global MapList
				returnedResults.addAll(relatedObjects);
			}
			// Return connected objects
			return returnedResults;
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public String connectObjects(Context iContext, String iFromObjectId, String[] iToObjectIds, String iObjectsType,	String iRelName) throws Exception {
		try{
			// Create Relationship type
			RelationshipType currentRelationshipType = new RelationshipType(iRelName);
			// Create a domain object
			DomainObject fromObject = DomainObject.newInstance(iContext, iFromObjectId);

			String fromType = fromObject.getInfo(iContext,DomainObject.SELECT_TYPE);
			// Names of the objects that are already connected
			String errorMessage = "";
			boolean isAlreadyExisiting = false;
			// Retrieve all the relationship associated to this object
			StringList irelNamesList = new StringList();
			irelNamesList.add(iRelName);
			// Get connections
			MapList connectedObjects = this.getConnectedObjects(iContext, iFromObjectId, iObjectsType, irelNamesList);
			for (Iterator i_MapList =connectedObjects.iterator(); i_MapList.hasNext(); ) {
				Map connectedObject = (Map) i_MapList.next();
				String connectedObjectId = (String) connectedObject.get(DomainObject.SELECT_ID);
				// If current relationship already exists, build a error log
				for (int j = 0; j < iToObjectIds.length; j++) {
					if(iToObjectIds[j].equals(connectedObjectId)){
						isAlreadyExisiting = true;
						DomainObject tmpToObject = DomainObject.newInstance(iContext, iToObjectIds[j]);
						errorMessage += "\n\t\t" + tmpToObject.getInfo(iContext, DomainObject.SELECT_NAME);
						break;
					}

				}
			}
			// If duplicate found, build the returning warning message
			if (isAlreadyExisiting) {
				String language = iContext.getSession().getLanguage();
				return EnoviaResourceBundle.getProperty(iContext,"emxParameterStringResource", new Locale(language),"emxParameter.Associate.AlreadyAssociatedObjects") + errorMessage ;
			}
			else{
				// If no duplicates found connect pairs
				for (int j = 0; j < iToObjectIds.length; j++) {
					RelationshipType relationshipType = null;
					// The connection direction depends on whether the source is a parameter,
					// matching the two search directions in getConnectedObjects.
					if(fromType.equals(PlmParameterUtil.TYPE_PLMPARAMETER))
						fromObject.addRelatedObject(iContext, currentRelationshipType, true,iToObjectIds[j]);
					else
						fromObject.addRelatedObject(iContext, currentRelationshipType, false,iToObjectIds[j]);
				}
			}
			return null;
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	@Override
	public void connectParameters(Context iContext, String iToObjectId, IPlmParameter[] iFromObjects)	throws Exception {
		try{
			//Relationship to use between Plm Parameter and object
			String iRelName = PlmParameterUtil.RELATIONSHIP_PARAMETER_USAGE;
			//Tables storing object ids
			String[] toObjectIds = new String[iFromObjects.length];
			for (int i = 0; i < iFromObjects.length; i++) {
				toObjectIds[i] = iFromObjects[i].getId(iContext);
			}
			//Associate parameters with the object
			String errorMessage = connectObjects(iContext, iToObjectId, toObjectIds , PlmParameterUtil.TYPE_PLMPARAMETER, iRelName);
			// Turns the duplicate warning into an exception, so callers of this overload never get
			// a partial connect for duplicates.
			if(errorMessage != null)
			{
				throw new Exception(errorMessage);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	@Override
	public String connectParameters(Context iContext, String iToObjectId, String[] iFromObjects, String iRelName) throws Exception {
		return this.connectObjects(iContext, iToObjectId, iFromObjects,  PlmParameterUtil.TYPE_PLMPARAMETER, iRelName);
	}
	/**
	 *
	 * @param iContext
	 * @param iToObjectId
	 * @param iFromObjects
	 * @param iObjectsType ignored, the parameter type is always used
	 * @param iRelName
	 * @throws Exception
	 */
	@Deprecated
	public String connectParameters(Context iContext, String iToObjectId,String[] iFromObjects,String iObjectsType, String iRelName) throws Exception {
		return this.connectObjects(iContext, iToObjectId,iFromObjects,  PlmParameterUtil.TYPE_PLMPARAMETER, iRelName);
	}
	@Override
	@SuppressWarnings("rawtypes")
	public String disconnectObjects(Context iContext, String iFromObjectId, String[] iToRelIds) throws Exception {
		try{
			// Create a domain object
			DomainObject fromObject = DomainObject.newInstance(iContext, iFromObjectId);
			// Retrieve its type
			String fromType = fromObject.getInfo(iContext, DomainObject.SELECT_TYPE);

			String warningMessage = "";
			Hashtable connectedObjectsIds = new Hashtable();

			//Relationship data to query for each disconnected relationship
			StringList busSelects = new StringList();
			busSelects.add("type[connection]");
			busSelects.add("to.id[connection]");
			busSelects.add("from.id[connection]");

			String connectionRelationshipType = "type[connection]";

			// If disconnecting from a requirement, then reattribute sequence order
			String attributeSequenceOrder = PlmParameterUtil.ATTR_SEQUENCE_ORDER;
			// Requirement source: freed orders are gathered per relationship type and renumbered
			// only after every relationship is handled, so each count reflects the final state.
			if(fromType.equals(PlmParameterUtil.TYPE_REQUIREMENT)){
				HashMap freedOrdersByRelType = new HashMap<>();

				for (int i = 0; i < iToRelIds.length; ++i) {
					DomainRelationship currentDisconnectedRelationship = DomainRelationship.newInstance(iContext, iToRelIds[i]);
					Hashtable relationshipTable = currentDisconnectedRelationship.getRelationshipData(iContext, busSelects);
					StringList relationshipTypeList = (StringList) relationshipTable.get(connectionRelationshipType);
					String relType = (String) relationshipTypeList.get(0);

					// add relationship type and their order
					if (!freedOrdersByRelType.containsKey(relType)) {
						freedOrdersByRelType.put(relType, new StringList());
					}
					String relSeqOrder = currentDisconnectedRelationship.getAttributeValue(iContext,attributeSequenceOrder);
					((StringList)freedOrdersByRelType.get(relType)).add(relSeqOrder);

					// when disconnecting aggretation relationship all parameter related instance should be deleted
					if (!relType.equals(PlmParameterUtil.RELATIONSHIP_PARAMETER_AGGREGATION)) {
						// then disconnect
						DomainRelationship.disconnect(iContext, iToRelIds[i]);
					} else {
						// retrieve id of parameter
						StringList parameterIds =(StringList) relationshipTable.get("to.id[connection]");
						if(parameterIds.size() > 0){
							// Create parameter and delete it
							PlmParameter param = new PlmParameter(iContext, (String) parameterIds.get(0));
							param.delete(iContext);
						}
					}
				}

				// resetting sequence order
				for (Iterator keyIterator = freedOrdersByRelType.keySet().iterator();
						keyIterator.hasNext();) {
					String key = (String) keyIterator.next();
					// Runs once per relationship type seen, and only after all disconnects and
					// deletions in the loop above.
					resetSequenceOrders(iContext, fromObject,(StringList)freedOrdersByRelType.get(key), key);
				}
			}
			// if disconnecting parameter without aggregation then reset sequence order
			else if(fromType.equals(PlmParameterUtil.TYPE_PLMPARAMETER)){

				DomainRelationship[] disconnectingRelationships = new DomainRelationship[iToRelIds.length];
				String toId = "";
				// Checks every relationship before any is disconnected, so a rejected aggregation
				// leaves nothing changed. The refusal is returned as a message, not thrown.
				for (int i = 0; i < iToRelIds.length; i++) {
					// get information for disconnected from
					disconnectingRelationships[i] = DomainRelationship.newInstance(iContext, iToRelIds[i]);
					Hashtable relationshipTable = disconnectingRelationships[i].getRelationshipData(iContext, busSelects);
					StringList relationshipTypeList = (StringList) relationshipTable.get(connectionRelationshipType);
					String relType = (String) relationshipTypeList.get(0);
					if(relType.equals(PlmParameterUtil.RELATIONSHIP_PARAMETER_AGGREGATION)){
						return "Cannot disconnect from aggregated parent";
					}
				}

				String fromId = "";
				for (int i = 0; i < disconnectingRelationships.length; i++) {
					// Get information from current disconnecting relationship
					Hashtable relationshipTable = disconnectingRelationships[i].getRelationshipData(iContext, busSelects);
					StringList relationshipTypeList = (StringList) relationshipTable.get(connectionRelationshipType);
					String relType = (String) relationshipTypeList.get(0);
					StringList fromIdList = (StringList) relationshipTable.get("from.id[connection]");
					// A relationship with no from end is skipped and is not disconnected.
					if(fromIdList.size() > 0){
						fromId = (String) fromIdList.get(0);
						DomainObject fromRequirement = DomainObject.newInstance(iContext, fromId);
						// When the other end is a requirement, its orders are renumbered right
						// after each single disconnect.
						if(fromRequirement.getInfo(iContext, DomainObject.SELECT_TYPE).equals(PlmParameterUtil.TYPE_REQUIREMENT)){
							StringList SeqOrderList = new StringList();
							SeqOrderList.add(disconnectingRelationships[i].getAttributeValue(iContext,attributeSequenceOrder));
							DomainRelationship.disconnect(iContext, iToRelIds[i]);
							resetSequenceOrders(iContext, fromRequirement,SeqOrderList, relType);
						}
						else{
							DomainRelationship.disconnect(iContext, iToRelIds[i]);
						}
					}
				}
			}
			// if disconnecting without aggregation then simply disconnect
			else{
				// Other source types: an aggregation deletes the parameter on its to end, anything
				// else is disconnected, and no orders are renumbered.
				for (int i = 0; i < iToRelIds.length; ++i) {
					DomainRelationship currentDisconnectedRelationship = DomainRelationship.newInstance(iContext, iToRelIds[i]);
					Hashtable relationshipTable = currentDisconnectedRelationship.getRelationshipData(iContext, busSelects);
					StringList relationshipTypeList = (StringList) relationshipTable.get(connectionRelationshipType);
					String relType = (String) relationshipTypeList.get(0);
					if(relType.equals(PlmParameterUtil.RELATIONSHIP_PARAMETER_AGGREGATION)){
						// retrieve parameter
						StringList parameterIds =(StringList) relationshipTable.get("to.id[connection]");
						if(parameterIds.size() > 0){
							// Create parameter and delete it
							PlmParameter param = new PlmParameter(iContext, (String) parameterIds.get(0));
							param.delete(iContext);
						}
					}
					else{
						// then disconnect
						DomainRelationship.disconnect(iContext, iToRelIds[i]);
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		// Null means success. Only the parameter branch returns a message.
		return null;
	}

	@Override
	public void setSequenceOrder(Context iContext,DomainObject iObjectSourceOrTarget, DomainRelationship iRelationshipToReattribute, String iRelationshipType) throws Exception {
		try{
			String seqOrderObjectType = PlmParameterUtil.TYPE_PLMPARAMETER;
			StringList relNames = new StringList();
			relNames.add(iRelationshipType);
			// The count includes every parameter on this relationship type. If
			// iRelationshipToReattribute is already connected, it is counted too and becomes last:
			// three existing parameters plus this one give order 4.
			MapList connectedObjects = this.getConnectedObjects(iContext,iObjectSourceOrTarget.getId(iContext),seqOrderObjectType, relNames);
			int rootsize = connectedObjects.size();
			// the sequence order is the number of connected objects
			iRelationshipToReattribute.setAttributeValue(iContext, PlmParameterUtil.ATTR_SEQUENCE_ORDER, rootsize+"");
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Closes the gaps left by disconnected relationships of one type. OrderList holds the freed
	 * orders and is changed in place. Example: orders 1 to 5, the ones holding 2 and 4 are
	 * removed, so rootsize is 3 and OrderList is [2, 4]. Then 4 is dropped because it is above 3,
	 * and the relationship holding 5 takes 2, giving 1, 2, 3.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void resetSequenceOrders(Context iContext,DomainObject iObjectSourceOrTarget, StringList OrderList, String iRelationshipType) throws Exception {
		try{
			String seqOrderObjectType = PlmParameterUtil.TYPE_PLMPARAMETER;
			String seqAttributeName = PlmParameterUtil.ATTR_SEQUENCE_ORDER;
			StringList relNames = new StringList();
			relNames.add(iRelationshipType);
			MapList connectedObjects =this.getConnectedObjects(iContext,iObjectSourceOrTarget.getId(iContext),seqOrderObjectType, relNames);

			int rootsize = connectedObjects.size();
			// Reset attributes
			DomainRelationship iRelationshipToReattribute = null;
			//remove orders that are bigger than the root size
			for(ListIterator i_order  = OrderList.listIterator();i_order.hasNext(); ){
				// Every freed order must be a numeric string, or parseInt throws
				// NumberFormatException.
				int value = Integer.parseInt((String)i_order.next());
				if(value > rootsize){
					i_order.remove();
				}
			}

			for(ListIterator i_MapList = connectedObjects.listIterator();i_MapList.hasNext();){
				// Connected object
				Map iConnectedObject = (Map) i_MapList.next();
				// get the connection id to get the attribute value
				iRelationshipToReattribute = DomainRelationship.newInstance(iContext,(String)iConnectedObject.get("id[connection]"));
				// Verify if order is consistent
				int currentOrder = Integer.parseInt(iRelationshipToReattribute.getAttributeValue(iContext, seqAttributeName));
				// Each order above rootsize takes the first remaining freed order, so OrderList
				// must hold at least as many entries as there are such orders.
				if(currentOrder> rootsize){
					String freedOrder = (String)OrderList.get(0);
					// Reattribute
					iRelationshipToReattribute.setAttributeValue(iContext, seqAttributeName, freedOrder);
					// Remove from arraylist
					OrderList.remove(freedOrder);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
}
