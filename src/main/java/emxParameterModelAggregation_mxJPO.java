import com.lanvebex.parameter_interfaces.IPlmParameter;
import com.lanvebex.parameter_interfaces.IPlmParameterUtilities;
import com.lanvebex.parameter_interfaces.ParameterInterfacesServices;
import com.lanvebex.parameter_modeler.PlmParameterAdapter;
import com.lanvebex.parameter_modeler.PlmParameterModelJPOServices;
import com.lanvebex.parameter_modeler.PlmParameterPrivateServices;
import com.lanvebex.parameter_modeler.PlmParameterProxy;
import com.lanvebex.parameter_modeler.PlmParameterServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import matrix.db.BatchCloneReviseInputs;
import matrix.db.BusinessObject;
import matrix.db.CloneParameters;
import matrix.db.ComposeeProperty;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Policy;
import matrix.db.Relationship;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class emxParameterModelAggregation_mxJPO
{
  private static final String _CHARACTERISTIC_ITF = "CharacteristicAggregation";
  private static final String _ATTR_LAST_PART_NAME = "Part Family Last Used Sequence";

  private static final String _PART = "Part";
  private static final String _PART_MIF = "Part Family";
  private static final String _REVISE = "revise";
  private static final String _CLONE = "clone";
  
  /**
   * empty default constructor
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @throws Exception
   *           if the operation fails
   */
  public emxParameterModelAggregation_mxJPO(Context context, String[] args) throws Exception {
  }


  /**
   * main method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @return integer
   * @throws Exception
   *           if the operation fails
   */
  public int mxMain(Context context, String[] args) throws Exception {
    return 1;
  }


  /**
   * modifyFromCheck method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @return integer
   * @throws Exception
   *           if the operation fails
   */
  public int modifyFromCheck(Context context, String[] args) throws Exception {
    // Returns before any argument is read, so no argument count is needed while the revision RPE
    // is set.
    if (new emxParameterRPE_mxJPO(context).isRevisionParamRPESet(context, args)) {
      /*
       * nothing to check while the revision RPE is set
       */
      return 0;
    }

    boolean isRevision = false;
    String action = args[0];
    // Every lowercase "model" is removed before comparing, e.g. "model Clone" compares as "Clone".
    String fromAction = args[3].replaceAll("model", "").trim();
    final String i18nFile = "emxParameterStringResource";
    final String language = context.getSession().getLanguage();
    final String i18nError = EnoviaResourceBundle.getProperty(context, i18nFile, new Locale(language), "emxParameter.Aggregation.AlertRevision");

    if (fromAction.equals("NewVersion") || action.equals(_REVISE)) {
      isRevision = true;
    }

    // Sur une révision le paramètre modèle doit être à l'état Released
    //-------------------------------------------------------------------------------
    if (isRevision) {
      // In this check the model parameter comes from args[2]; the action trigger reads the model
      // from args[1] and the revised object from args[2].
      String modelParamId = args[2];
      String state   = "";
      String policyS = "";
      PlmParameterAdapter plmParam = (PlmParameterAdapter) ParameterInterfacesServices.getParameterById(context, modelParamId);
      Policy policy = plmParam.getPolicy(context);
      if (null != policy) { policyS = policy.getName(); }
      // The Released state is required only under the "Parameter" policy; other policies and a
      // missing policy pass.
      if (policyS.equals("Parameter")) {
        state = PlmParameterModelJPOServices.getCurrentState(context, plmParam);
        if (!state.equals("Released")) {
          throw new MatrixException(i18nError);
        }
      }
    }
    return 0;
  }


  /**
   * modifyFromAction method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @return integer
   * @throws Exception
   *           if the operation fails
   */
  public int modifyFromAction(Context context, String[] args) throws Exception {
    
    // This action and _cloneRevisePartWithCharac cover opposite data models, so only one of them
    // acts for a given setup.
    if (PlmParameterPrivateServices.isParamAggrRelCompositional(context)) {
      /*
       * not applied on the compositional data model
       */
    	return 0;
    }

    if (new emxParameterRPE_mxJPO(context).isRevisionParamRPESet(context, args)) {
      /*
       * nothing to do while the revision RPE is set
       */
      return 0;
    }
    
    boolean isRevision = false;
    boolean isClone = false;
    String action = args[0];
    // Revision is tested before clone, so a value matching both is handled as a revision.
    String fromAction = args[3].replaceAll("model", "").trim();

    /* Revision or clone is detected either from the trigger event (fromAction) or from the action passed by the caller */
    if (fromAction.equals("NewVersion") || action.equals(_REVISE)) {
      isRevision = true;
    } else if (fromAction.equals("Clone") || action.equals(_CLONE)) {
        isClone = true;
    }

    // Any event other than revision or clone leaves the aggregation unchanged.
    if (isRevision || isClone) {
      String modelParamId = args[1];
      String revisedModelParamId = args[2];

      DomainObject dobjModelParam = new DomainObject(modelParamId);
      boolean contextPushed = dobjModelParam.openObject(context);
      Relationship aggreRel = null;
      Iterator itFromRelationships = dobjModelParam.getFromRelationship(context, (short) 0, false).iterator();
      // Only a ParameterAggregation from the model parameter to the revised object is taken, and
      // the scan stops at the first match.
      while (itFromRelationships.hasNext() && (null == aggreRel)) {
        Relationship rel = (Relationship) itFromRelationships.next();
        String relTypeName = rel.getTypeName();
        String relFromId = rel.getFrom().getObjectId(context);
        String relToId = rel.getTo().getObjectId(context);
        if (relTypeName.equals("ParameterAggregation") && relFromId.equals(modelParamId) && relToId.equals(revisedModelParamId)) {
          aggreRel = rel;
        }
      }
      dobjModelParam.closeObject(context, contextPushed);

      // Without a matching aggregation nothing is revised or cloned and 0 is returned.
      if (dobjModelParam != null && aggreRel != null) {
        BusinessObject newBus = null;

        if (isRevision) {

          // version suivante de l'ancien part : revision max !
          //--------------------------------------------------
          String mqlCmd = "print bus $1 select $2 dump $3";
          // The dump is "|"-separated, and the loop below keeps only its last entry, e.g.
          // "id1|id2|id3" yields "id3"; that last major revision is the one revised.
          StringList majorRevisionIds = FrameworkUtil.split(MqlUtil.mqlCommand(context, mqlCmd, new String[] { revisedModelParamId, "majorids[].bestsofar.id", "|" }), "|");
          Iterator itRelevantRevision = majorRevisionIds.iterator();
          String sourceRev_Id = "";

          while (itRelevantRevision.hasNext()) {
            sourceRev_Id = (String) itRelevantRevision.next();
          }
          PlmParameterAdapter sourceRev = (PlmParameterAdapter) ParameterInterfacesServices.getParameterById(context, sourceRev_Id);
          sourceRev.open(context);

          // On test si le type est soumis ou non à majorrevision
          //------------------------------------------------------------
          boolean isMajorType = true;

          StringList selectList = new StringList(1);
          selectList.add("majorrevision");

          // majorrevision is read from the model parameter, not from the revision found above; an
          // empty value selects the minor sequence, and a missing map keeps the major one.
          Map typeMap = dobjModelParam.getInfo(context, selectList);

          if (null != typeMap) {
            String majorValue = (String) typeMap.get("majorrevision");
            if (majorValue.isEmpty()) {
              isMajorType = false;
            }
          }
          // ---------------------------------------------------

          try {
            // The next major sequence is used for major-revision types and the plain next sequence
            // otherwise; the last flag is true only for the non-major case.
            newBus = sourceRev.revise(context, null, isMajorType ? sourceRev.getNextMajorSequence(context) : sourceRev.getNextSequence(context), sourceRev.getVault(),"",false, !isMajorType);
          } catch (MatrixException exception) {
            // A failed revise is reported by returning 1 instead of throwing.
            System.out.println("PLM Parameter revision: revise failed :\n" + exception.getMessage());
            sourceRev.close(context);
            return 1;
          }

          sourceRev.close(context);
        } else if (isClone) {
          // clonage de l'ancien part
          //-------------------------------------
          PlmParameterAdapter sourceRev = (PlmParameterAdapter) ParameterInterfacesServices.getParameterById(context, revisedModelParamId);
          IPlmParameter clonedParameter = sourceRev.cloneParameter(context, "");
          // Only a result that is a BusinessObject is used; otherwise newBus stays null and the
          // reconnection below is skipped.
          if ( (null != clonedParameter) && (clonedParameter instanceof BusinessObject) ){
            newBus = ((BusinessObject) clonedParameter);
          }
        }

        // met à jour inherited
        //--------------------------------
        if (newBus != null) {
          String strTargetID = newBus.getObjectId(context);
          try {
            MQLCommand mqlCmd2 = new MQLCommand();
            String mqlCmdStr = "mod bus $1 add $2 bus $3 as $4,$5";
            // Read and show access on the new object refer to the model parameter; a failure here
            // is only logged and the reconnection still runs.
            boolean status = mqlCmd2.executeCommand(context, mqlCmdStr, new String[] { strTargetID, "access", modelParamId, "read", "show" });
              if (!status) {
                System.out.println("PLM Parameter Inherited Access failed during cloning or revisionning / Error: "+ mqlCmd2.getError());
            }
          } catch (MatrixException exception) {
              System.out.println("PLM Parameter Inherited Access raised an exception during cloning or revisionning:\n"+ exception.getMessage());
            }

          // fait cible = nouveau part
          //--------------------------
          try {
            //on reconnecte part -> Param Model Aggre a la nouvelle cible pluggée sur la source
            dobjModelParam.dropConnect(context, null, false, newBus, aggreRel);
          } catch (MatrixException exception) {
            System.out.println("PLM Parameter reconnection failed during cloning or revisionning: \n"+ exception.getMessage());
            return 1;
          }
        }
      }
    }
    return 0;
  }


  /**
   * clonePartWithCharac method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @throws Exception
   *           if the operation fails
   */
  public int clonePartWithCharac(Context context, String args[]) throws Exception {
    return _cloneRevisePartWithCharac(context, args, _CLONE);
  }


  /**
   * revisePartWithCharac method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @throws Exception
   *           if the operation fails
   */
  public int revisePartWithCharac(Context context, String args[]) throws Exception {
    return _cloneRevisePartWithCharac(context, args, _REVISE);
  }


  /**
   * _cloneRevisePartWithCharac method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @param action
   *          The action to apply: revise or clone
   * @throws Exception
   *           if the operation fails
   */
  private int _cloneRevisePartWithCharac(Context context, String args[], String action) throws Exception {

    System.out.println("entering emxParameterModelAggregation.clonePartWithCharac");

    // Applied only on the compositional data model.
    if (!PlmParameterPrivateServices.isParamAggrRelCompositional(context)) {
      /*
       * only applied on the compositional data model
       */
      return 0;
    }

    boolean isRevision = false;
    boolean isClone = false;

    if (action.equals(_REVISE)) {
      isRevision = true;
    } else if (action.equals(_CLONE)) {
      isClone = true;
    }

    String objectId = args[0];
    String newObjectId = args[1];
  
    // Both ids must be object ids; this is checked before the action test, so invalid ids throw
    // even for an action that would otherwise do nothing.
    if ( (null != objectId) && (null != newObjectId) && PlmParameterPrivateServices.isAnObjectId(objectId) && PlmParameterPrivateServices.isAnObjectId(newObjectId)) {
      System.out.println("emxParameterModelAggregation.clonePartWithCharac / objectId: " + objectId + " - newObjectId: " + newObjectId);
    } else {
        throw new Exception("The arguments of the triggers are invalid, object IDs are expected. 1st arg: " + objectId + " - 2nd arg: " + newObjectId);
    }
    
    // ce n'est ni une révision ni un clonage d'un Part
    //-----------------------------------------------------
    if (!isRevision && !isClone) {
      System.out.println("exiting emxParameterModelAggregation.clonePartWithCharac");
      return 0;
    }

    DomainObject dobjOldPart = new DomainObject(objectId);
    boolean contextPushed = dobjOldPart.openObject(context);

    // get all Param Model
    //-------------------------------
    IPlmParameterUtilities utility = PlmParameterServices.getPlmParameterUtilities();
    if(null == utility) {
    	dobjOldPart.closeObject(context, contextPushed);
    	return 0;
    }

    IPlmParameter[] parameters = utility.getConnectedParameters(context, objectId, StringList.create(new String[] { "ParameterAggregation" }));

    // A null result is treated as zero parameters.
    int numberOfParameters = null != parameters ? parameters.length : 0;
    System.out.println("emxParameterModelAggregation.clonePartWithCharac / Number of parameters: " + String.valueOf(numberOfParameters));

    if (0 == numberOfParameters) {
    	dobjOldPart.closeObject(context, contextPushed);
    	return 0; 
    }

    // revise...
    //----------------------
    if (isRevision) {

      ComposeeProperty property = new ComposeeProperty();
      // One clone input per parameter, filled in the order returned by getConnectedParameters.
      BusinessObject.CloneReviseInput[] inputs = new BusinessObject.CloneReviseInput[parameters.length];
      int count = 0;

      for (IPlmParameter plmParam : parameters) {

        String sourceRevision = ((DomainObject) plmParam).getRevision();
        String sequence = ((DomainObject) plmParam).getNextSequence(context);

        int indexOfPoint = sourceRevision.indexOf(".");
        // The new revision keeps the part of the source revision before its first "." and appends
        // the next sequence, e.g. "A.1" with sequence "2" gives "A.2", and "B" gives "B.2".
        String targetRevision = indexOfPoint != -1 ? sourceRevision.substring(0, indexOfPoint) : sourceRevision;
        targetRevision += "." + sequence;

        String plmParamId = plmParam.getId(context);

        // The clone keeps the parameter's name and gets only the new revision.
        CloneParameters cloneParameters = CloneParameters.getParams().setNewRev(targetRevision).setNewName(plmParam.getObjectName(context));
        inputs[count] = new BusinessObject.CloneReviseInput(plmParamId, cloneParameters, property, "ParameterAggregation");
        count++;

      }

      String newPartId = newObjectId;
      if(PlmParameterPrivateServices.isAnObjectId(newPartId)) {
    	  // cloneUnderComposer is given the new part's physical id, so the object id is converted
    	  // first.
    	  BusinessObject newPart = new BusinessObject(newObjectId);
          newPartId = newPart.getPhysicalId(context);
      }
      

      // No relationship inputs are passed; only the parameters are cloned under the new part.
      Map clones = BusinessObject.cloneUnderComposer(context, new BatchCloneReviseInputs().setInputs(inputs).setRelInputs(new BusinessObject.CloneReviseRelInput[0]).setTargetComposer(newPartId).setRelMode(BusinessObject.CloneReviseRelMode.DEFAULT));

      int clonesCount = null==clones?0:clones.size();
      // A count mismatch is only logged, e.g. 3 parameters with 2 clones still succeed; only a
      // null or empty result throws below.
      if (clonesCount != parameters.length) {
        System.out.println("emxParameterModelAggregation.clonePartWithCharac: there were " + String.valueOf(parameters.length) + " Characteristics under the original Part whereas there are " + String.valueOf(clonesCount) + " under the revised Part");
        System.out.println("clonePartWithCharac revision failed: " + parameters.toString());
        System.out.println("clonePartWithCharac revision failed: " + String.valueOf(clones));
      }

      if (null==clones || clones.isEmpty()) {
        throw new Exception("emxParameterModelAggregation.clonePartWithCharac: there were " + String.valueOf(parameters.length) + " Characteristics under the original Part whereas there are " + String.valueOf(clonesCount) + " under the revised Part");
      }

    } else if (isClone) {

      for (IPlmParameter plmParam : parameters) {
    	  try {
    		  // A null copy throws, and the first failure stops the copies of the remaining
    		  // parameters.
    		  if(null == utility.aggregateCopy(context, newObjectId, plmParam, "")) {
    			  throw new Exception("emxParameterModelAggregation.clonePartWithCharac: the copy of a PlmParameter failed");
    		  }
    	  } catch(Exception e) {
    		  throw e;
    	  }
      }
    }

    dobjOldPart.closeObject(context, contextPushed);
    System.out.println("exiting emxParameterModelAggregation.clonePartWithCharac");
    return 0;
  }


  /**
   * disconnectAction method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @return integer
   * @throws Exception
   *           if the operation fails
   */
  public int disconnectAction(Context context, String[] args) throws Exception {

    // Skipped on the compositional data model and for the user agent.
    if (PlmParameterPrivateServices.isParamAggrRelCompositional(context) || PlmParameterPrivateServices.isUserAgent(context)) {
        /*
         * not applied on the compositional data model nor for the user agent
         */
      return 0;
    }

    if (new emxParameterRPE_mxJPO(context).isParamRPESet(context, args)) {
      /*
       * nothing to do while the parameter RPE is set
       */
      return 0;
    }

    boolean isRevision = false;
    boolean isClone = false;
    String action = args[0];
    String objectPhysicalId = args[1];
    String decorationPhysicalId = args[2];
    String targetObjectId = args[3];
    String decorationId = args[5];
    // The event is in args[4] here, and the decoration id follows in args[5].
    String fromAction = args[4].replaceAll("model", "").trim();
    

    /* Revision or clone is detected either from the trigger event (fromAction) or from the action passed by the caller */
    
    if (fromAction.equals("NewVersion") || action.equals(_REVISE)) {
      isRevision = true;
    }else if (fromAction.equals("Clone") || action.equals(_CLONE)) {
        isClone = true;
    }

    // Aggregations dropped by revision or cloning never delete the parameter.
    if (isRevision || isClone) {
      /*
       * no cleanup on revision or cloning
       */
      return 0;
    }
      
    	
    if (null != targetObjectId && !targetObjectId.isEmpty()) {
      DomainObject dobjModelParam = new DomainObject(targetObjectId);
      boolean contextPushed = dobjModelParam.openObject(context);
      if ("PlmParameter".equals(dobjModelParam.getTypeName())) {
        boolean otherAggregation = false;
        Relationship existingAggregation = null;
        Iterator itToRelationships = dobjModelParam.getToRelationship(context, (short) 0, false).iterator();
        while (itToRelationships.hasNext() && (null == existingAggregation)) {
          Relationship rel = (Relationship) itToRelationships.next();
          String relTypeName = rel.getTypeName();
          String relFromId = rel.getFrom().getObjectId(context);
          String relToId = rel.getTo().getObjectId(context);
          // With an empty decorationId, any ParameterAggregation into the target counts as another
          // aggregation; otherwise only one coming from a different decoration counts.
          if (relTypeName.equals("ParameterAggregation") && targetObjectId.equals(relToId) && (null == decorationId || decorationId.isEmpty() ||!relFromId.equals(decorationId))) {
            otherAggregation = true;
          }
        }
        dobjModelParam.closeObject(context, contextPushed);
        // The parameter is still aggregated elsewhere, so nothing is deleted.
        if (otherAggregation) {
          return 0;
        }
      } else {
        dobjModelParam.closeObject(context, contextPushed);
      }

    }

    // Same physical id on both sides means there is nothing to delete.
    if (!decorationPhysicalId.equals(objectPhysicalId)) {

      // Suppression de la relation fille - personnalité detruire objet si personnalité
      //--------------------------------------------------------------------------------------
      String[] physicalIds = decorationPhysicalId.split(" ");
      int physicalIdCount = physicalIds.length;
      if (physicalIdCount > 2) {

        String instancePhysId = physicalIds[0];
        String instanceOfInstancePhysId = physicalIds[(physicalIdCount - 1)];

        String aggregationSelect = "to[ParameterAggregation]";

        // query des instances reliées
        //-------------------------------------------------------------------------------------------------
        MQLCommand mqlCmd = new MQLCommand();
        // Looks up the objects named by the three ids, selecting their incoming
        // ParameterAggregation flag and physical id.
        mqlCmd.executeCommand(context, "temp query bus $1 $2 $3 select $4 $5", new String[] { instancePhysId, objectPhysicalId, instanceOfInstancePhysId, aggregationSelect, "physicalid" });

        String outMsg = mqlCmd.getResult();

        // test du transaction report - si un as 'delete' dans modreason, jai la suppression du param
        //------------------------------------------------------------------------------------------
        mqlCmd.executeCommand(context, "print transaction $1 select $2 $3", new String[] { "report", "businessobject", "json" });
        String reportTransaction = mqlCmd.getResult();

        // An empty query result means nothing to delete.
        if (outMsg.length() != 0) {

          boolean deletedInTransaction = false;
          try {
            JsonReader jsonReader = Json.createReader(new StringReader(reportTransaction));
            JsonObject jsonObject = jsonReader.readObject();
            if (!jsonObject.isEmpty()) {
              JsonArray array = jsonObject.getJsonArray("report");
              for (int i = 0, len = array.size(); (i < len) && !deletedInTransaction; i++) {

                JsonObject json = array.getJsonObject(i);
                // Only the report entry for the target object is searched, and the scan stops at
                // the first "delete" modreason.
                if (targetObjectId.equals(json.getString("businessobject"))) {
                  JsonArray modreasons = json.getJsonArray("modreasons");
                  if (!modreasons.isEmpty()) {

                    for (int l = 0, mod = modreasons.size(); (l < mod) && !deletedInTransaction; l++) {
                      if ("delete".equals(modreasons.getString(l))) {
                        deletedInTransaction = true;
                      }
                    }
                  }
                }
              }
            }
            jsonReader.close();
          } catch (Exception e) { // ignore it , je dois me retrouver avec test d'en dessous
            System.out.println("GMX - print transaction report or JsonReader failed");
          }

          // The parameter is already deleted in this transaction.
          if (deletedInTransaction) {
            // le paramètre est supprimé dans cette transaction
            //------------------------------------------------
            return 0;
          }

          // on teste le true; backup si le reader..>fail
          //-----------------------------------------------------------------------
          if (outMsg.indexOf(aggregationSelect + " = True") > 0) {
            return 0;
          }
          int indexOfPhysicalId = outMsg.indexOf("physicalid = ");
          // Everything after "physicalid = " is taken as the id to delete, e.g. "... physicalid =
          // ABC" gives "ABC"; it is empty when the label is absent.
          String toDeletePhysicalId = indexOfPhysicalId > 0 ? outMsg.substring(indexOfPhysicalId + "physicalid = ".length()) : "";
          IPlmParameter plmparam = ParameterInterfacesServices.getParameterById(context, targetObjectId);
          try {
            // The decoration's physical id is passed as the one to exclude; it stays empty when
            // decorationId is empty or has no physicalid detail.
            String decorationToExclude = "";
            if (null != decorationId && !decorationId.isEmpty()) {
              Map decorationDetails = DomainObject.getObjectDetails(context, decorationId);
              if ((null != decorationDetails) && (decorationDetails.containsKey("physicalid"))) {
                decorationToExclude = ((String) decorationDetails.get("physicalid")).trim();
              }
            }
            ((PlmParameterProxy) plmparam).delete(context, toDeletePhysicalId, decorationToExclude);
          } catch (Exception ex) {
            // The wrapped message carries the object physical id, the last decoration id and the
            // cause.
            throw new Exception("Deletion of PlmParameter " + objectPhysicalId + " " + instanceOfInstancePhysId +" failed: \n" +ex.getMessage());
          }
        }

      } // end check number of physical IDs
    } // end second check

    return 0;
  } // end disconnectAction


  /**
   * changeOwnerAction method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @return integer
   * @throws Exception
   *           if the operation fails
   */
  public int changeOwnerAction(Context context, String[] args) throws Exception {
    if (PlmParameterPrivateServices.isParamAggrRelCompositional(context)) {
      /*
       * not applied on the compositional data model
       */
      return 0;
    }

    String id = args[0];
    String newOwner = args[1];

    // An empty id or owner leaves ownership unchanged.
    if (id.isEmpty() || newOwner.isEmpty()) {
      return 0;
    }

    IPlmParameterUtilities utility = PlmParameterServices.getPlmParameterUtilities();

    if (null == utility) {
      return 0;
    }

    StringList slRelationships = new StringList();
    slRelationships.addElement("ParameterAggregation");
    boolean bGetFrom = true;

    Iterator itParameters = utility.getConnectedParameters(context, id, slRelationships, bGetFrom).iterator();

    while ((null!=itParameters) && itParameters.hasNext()) {
        IPlmParameter parameter = (IPlmParameter) itParameters.next();
        if ((null!=parameter) && parameter instanceof DomainObject) {
            
            // The first failing setOwner is printed and rethrown, so the remaining parameters keep
            // their owner.
            try {
                ((DomainObject) parameter).setOwner(context, newOwner);
      } catch (FrameworkException exception) {
        exception.printStackTrace();
        throw exception;
      }
    }
    }
    return 0;
  }


  /**
   * createCheck method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @return integer
   * @throws Exception
   *           if the operation fails
   */
  public int createCheck(Context context, String args[]) throws Exception {
	if (PlmParameterPrivateServices.isParamAggrRelCompositional(context)) {
      /*
       * not applied on the compositional data model
       */
	  return 0;
	}

    final String i18nFile = "emxParameterStringResource";
    final String language = context.getSession().getLanguage();
    final String i18nError = EnoviaResourceBundle.getProperty(context, i18nFile, new Locale(language), "emxParameter.Aggregation.AlreadyAggregated");
    String modelParamId = args[0];

    // A model parameter that is already aggregated cannot be aggregated again.
    boolean isAggregated = PlmParameterModelJPOServices.isAggregated(context, modelParamId);

    if (isAggregated) {
      throw new MatrixException(i18nError);
    }

    return 0;
  }


  /**
   * addInheritedAccess method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @return integer
   * @throws Exception
   *           if the operation fails
   */
  public int addInheritedAccess(Context context, String[] args) throws Exception {

    String strTargetID = args[0];
    String strSourceID = args[1];
    boolean status = true;
    String mqlCmdStr = "";
    String outMsg = "";

    MQLCommand mqlCmdAcc = new MQLCommand();
    mqlCmdStr = "print bus $1 select $2 dump $3";
    status = mqlCmdAcc.executeCommand(context, mqlCmdStr, new String[] { strSourceID, "access.businessobject.id", "|" });
    outMsg = mqlCmdAcc.getResult();

    // Any trimmed dump longer than 5 characters is taken as an existing access declaration; an
    // empty or blank dump lets the access be added.
    if (outMsg.trim().length() > 5) {
      throw new Exception("An access has already been declared on the parameter " + strSourceID);
    }

    MQLCommand mqlCmd = new MQLCommand();
    mqlCmdStr = "mod bus $1 add $2 bus $3 as $4,$5";
    // Here the access is added on args[1] and refers to args[0]; a failure is only logged and the
    // method still returns 0.
    status = mqlCmd.executeCommand(context, mqlCmdStr, new String[] { strSourceID, "access", strTargetID, "read", "show" });
    if (!status) {
      System.out.println("PLM Parameter Inherited Access failed at creation / Error: " + mqlCmd.getError());
    }

    return 0;
  } // end addInheritedAccess


  /**
   * modifyFromOverride method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @return integer
   * @throws Exception
   *           if the operation fails
   */
  public int modifyFromOverride(Context context, String[] args) throws Exception {
      /*
       * override do nothing
       */
    return 0;
  }


  /**
   * addItfCheck method.
   * 
   * @param context
   *          The eMatrix <code>Context</code> object
   * @param args
   *          An array of String arguments for this method
   * @return integer
   * @throws Exception
   *           if the operation fails
   */
  public int addItfCheck(Context context, String[] args) throws Exception {
    String toAdd = args[0];
    // Returns 0 only when args[0] is exactly "CharacteristicAggregation"; any other value gives a
    // non-zero result, e.g. "Characteristic" compares as 14 - 25 = -11.
    return toAdd.compareTo(_CHARACTERISTIC_ITF);
  }

} // end emxParameterModelAggregation JPO
