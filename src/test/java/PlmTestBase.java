import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.parameter_interfaces.IPlmParameter.PLMParm_ValuationType;
import com.lanvebex.parameter_modeler.PlmParameter;
import com.lanvebex.parameter_modeler.PlmParameterPrivateServices;
import com.lanvebex.parameter_modeler.PlmParameterServices;
import com.matrixone.apps.domain.DomainObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import matrix.db.Context;
import matrix.db.StandInDatabase;
import matrix.util.StringList;

import org.junit.jupiter.api.BeforeEach;

/**
 * Shared set-up of the tests: a fresh session on the server stand-in, in the non-compositional
 * data model unless a test class asks for the other one.
 */
abstract class PlmTestBase {

	private static final AtomicInteger PARTS = new AtomicInteger();

	protected Context ctx;
	protected final PlmParameterServices svc = (PlmParameterServices) PlmParameterServices.getPlmParameterUtilities();

	@BeforeEach
	void openSession() throws Exception {
		useModel(compositional());
		ctx = new Context("u1", "vplm");
	}

	/** The data model of the test class */
	protected boolean compositional() {
		return false;
	}

	/** Sets the relationships' compositional flag and drops the flags the services cached */
	static void useModel(boolean compositional) throws Exception {
		StandInDatabase.setCompositional("ParameterAggregation", compositional);
		StandInDatabase.setCompositional("ParameterComposition", compositional);
		final Field cache = PlmParameterPrivateServices.class.getDeclaredField("_this");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	protected static IKweType type(String name) {
		return KweInterfacesServices.getKweDictionary().findType(null, name);
	}

	protected static IKweUnit unit(String symbol) {
		return KweInterfacesServices.getKweDictionary().findUnitBySymbol(null, symbol);
	}

	/** A host object (Part, Requirement, ...) at revision A.1 */
	protected String createObject(String type, String name) throws Exception {
		final DomainObject obj = new DomainObject();
		obj.createObject(ctx, type, name, "A.1", type, ctx.getVault().getName());
		return obj.getObjectId();
	}

	/** A standalone parameter of the dimension */
	protected PlmParameter newParam(String dimension, PLMParm_ValuationType valuationType) throws Exception {
		return (PlmParameter) svc.createNewPLMParam(ctx, "", type(dimension), valuationType);
	}

	/** A parameter created under the parent through ParameterAggregation */
	protected PlmParameter aggregate(String parentId, String name, String dimension, PLMParm_ValuationType valuationType) throws Exception {
		return (PlmParameter) svc.aggregateNewPLMParam(ctx, parentId, name, type(dimension), valuationType);
	}

	/** The aggregation triggers' program */
	protected emxParameterModelAggregation_mxJPO agg() throws Exception {
		return new emxParameterModelAggregation_mxJPO(ctx, new String[0]);
	}

	/** The id of a new LENGTH parameter aggregated by the part */
	protected String aggregatedParamId(String partId) throws Exception {
		return aggregate(partId, "", "LENGTHParameter", PLMParm_ValuationType.SIMPLE).getId(ctx);
	}

	/** A Part with a name of its own */
	protected String part() throws Exception {
		return createObject("Part", "Part-" + PARTS.incrementAndGet());
	}

	protected String info(String id, String select) throws Exception {
		return new DomainObject(id).getInfo(ctx, select);
	}

	/** Every value of a select on the object */
	protected List<String> values(String id, String select) throws Exception {
		return new ArrayList<String>(new DomainObject(id).getBusinessObjectData(ctx, StringList.create(select)).get(select));
	}
}
