import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.parameter_interfaces.IPlmParameter;
import com.lanvebex.parameter_interfaces.PLMParm_RangeStatus;
import com.lanvebex.parameter_interfaces.ParameterInterfacesServices;
import com.lanvebex.parameter_modeler.PlmParameter;
import com.lanvebex.parameter_modeler.procedures.PlmParameterProcedure_AllParams;
import com.matrixone.apps.domain.DomainObject;

import java.util.HashMap;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.RelationshipType;
import matrix.db.StandInDatabase;
import matrix.util.StringList;

/**
 * The start: plays the PLM server's part on the server stand-in (stubs/) and drives the
 * project's programs and services the way the server does. With the argument "compositional"
 * the parameter relationships are compositional.
 */
public class ParameterModelerExample {

	public static void main(String[] args) throws Exception {
		final boolean compositional = args.length > 0 && "compositional".equals(args[0]);
		StandInDatabase.setCompositional("ParameterAggregation", compositional);
		StandInDatabase.setCompositional("ParameterComposition", compositional);
		final Context context = new Context("designer", "vplm");

		final DomainObject part = new DomainObject();
		part.createObject(context, "Part", "Bracket", "A.1", "Part", context.getVault().getName());
		final String partId = part.getObjectId();
		System.out.println("Part Bracket A.1: " + partId);

		// The create form
		final HashMap<String, String> form = new HashMap<String, String>();
		form.put("parentOID", partId);
		form.put("Dimension", "LENGTHParameter");
		form.put("ValuationType", "1");
		form.put("autoNameChecked", "false");
		form.put("Name", "Thickness");
		final String paramId = new emxParameterModel_mxJPO(context, null).createComposedParameter(context, JPO.packArgs(form)).get("id");
		final PlmParameter param = (PlmParameter) ParameterInterfacesServices.getParameterById(context, paramId);
		System.out.println("Created " + param.getObjectName(context) + " " + param.getRevision() + " (" + param.getDimension(context).getName() + "): " + paramId);

		param.setDisplayUnit(context, KweInterfacesServices.getKweDictionary().findUnitBySymbol(context, "mm"));
		System.out.println("Valuate with 25 mm: " + param.valuateForDisplay(context, 25.0));
		System.out.println("Range [10 mm, 50 mm]: " + param.setRangeForDisplay(context, 10.0, PLMParm_RangeStatus.INCLUSIVE, 50.0, PLMParm_RangeStatus.INCLUSIVE));
		System.out.println("Stored value (m): " + param.getValue(context).asString() + ", for display: " + param.getValueForDisplay(context).realValue() + " " + param.getDisplayUnit(context).getSymbol());
		System.out.println("Out of range, 60 mm: " + param.valuateForDisplay(context, 60.0));

		final emxParameterModelAggregation_mxJPO aggregation = new emxParameterModelAggregation_mxJPO(context, null);
		// Check trigger on the creation of a second aggregation of the parameter
		try {
			aggregation.createCheck(context, new String[] { paramId });
			System.out.println("createCheck: accepted");
		} catch (Exception e) {
			System.out.println("createCheck refused: " + e.getMessage());
		}

		// The Part is revised. In the non-compositional model the server carries the aggregation
		// over to the new revision, then fires the "modify from" action trigger of that
		// aggregation; in the compositional model it fires the Part's revise action trigger.
		final BusinessObject newPart = part.revise(context, null, part.getNextMajorSequence(context), part.getVault(), "", false, false);
		final String newPartId = newPart.getObjectId(context);
		System.out.println("Part revised: " + newPart.getRevision() + " " + newPartId);
		if (compositional) {
			System.out.println("revisePartWithCharac: " + aggregation.revisePartWithCharac(context, new String[] { partId, newPartId }));
		} else {
			new DomainObject(newPartId).addRelatedObject(context, new RelationshipType("ParameterAggregation"), false, paramId);
			System.out.println("modifyFromAction: " + aggregation.modifyFromAction(context, new String[] { "revise", newPartId, paramId, "NewVersion" }));
		}
		for (String id : new String[] { partId, newPartId }) {
			for (IPlmParameter aggregated : ParameterInterfacesServices.getPlmParameterUtilities().getConnectedParameters(context, id, StringList.create("ParameterAggregation"))) {
				System.out.println("Under " + id + ": " + aggregated.getObjectName(context) + " " + ((PlmParameter) aggregated).getRevision() + " " + aggregated.getId(context));
			}
		}

		// The completion engine asks for the parameters under the new revision of the Part
		final List<String> pids = new PlmParameterProcedure_AllParams().main(context, List.of(newPart.getPhysicalId(context)), List.of());
		System.out.println("AllParams (parameter and connection physical ids): " + pids);
	}
}
