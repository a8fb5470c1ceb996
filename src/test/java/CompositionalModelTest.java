/*
 * Runs the aggregation triggers and parameter services with compositional() overridden to true.
 * The tests cover revising and cloning parameters along with their Part, and the refusal of
 * arguments that are not object ids. They also check TreeOrder on new parameters and aggregateCopy
 * under a physical id. Further tests cover reviseParameters while the revision RPE variable is
 * set, and the triggers that return 0 and change nothing in this model.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.parameter_interfaces.IPlmParameter.PLMParm_ValuationType;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import matrix.db.StandInDatabase;
import matrix.util.StringList;

import org.junit.jupiter.api.Test;

/** The compositional data model: the Part revise and clone triggers, and the compositional branches of the other services. */
class CompositionalModelTest extends PlmTestBase {

	/**
	 * Static, so each incrementAndGet gives a fresh name, such as CompoCopy-1, then CompoCopy-2,
	 * across tests of one run.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();
	private static final String PA = "ParameterAggregation";

	@Override
	protected boolean compositional() {
		return true;
	}

	/**
	 * Returns a list, so tests can check the order and count of aggregated parameters.
	 */
	private List<String> children(String partId) throws Exception {
		return values(partId, "from[" + PA + "].to.id");
	}

	@Test
	void revisePartWithCharacRevisesParametersAndClonePartWithCharacClonesThem() throws Exception {
		final String p1 = part();
		final String x = aggregatedParamId(p1);
		final String p2 = part();

		// Arguments are the old and the new part. The new part gets one same-name revision A.2 of
		// x, and p1 keeps x.
		assertEquals(0, agg().revisePartWithCharac(ctx, new String[] { p1, p2 }));
		final String revised = children(p2).get(0);
		assertEquals(1, children(p2).size());
		assertEquals(info(x, "name"), info(revised, "name"));
		assertEquals("A.2", info(revised, "revision"));
		assertEquals(Arrays.asList(x), children(p1));

		final String p3 = part();
		// Cloning gives the copy a different name and revision A.1, and leaves p1 unchanged.
		assertEquals(0, agg().clonePartWithCharac(ctx, new String[] { p1, p3 }));
		final String copy = children(p3).get(0);
		assertNotEquals(info(x, "name"), info(copy, "name"));
		assertEquals("A.1", info(copy, "revision"));
		assertEquals(Arrays.asList(x), children(p1));
	}

	@Test
	void cloneRevisePartWithCharacRefusesArgumentsThatAreNotObjectIds() throws Exception {
		final String p1 = part();
		aggregatedParamId(p1);
		final String p2 = part();
		final String p2Pid = info(p2, "physicalid");

		// Both arguments must be object ids. "abc" and a physical id are refused with both
		// arguments in the message, and nothing is connected.
		Exception e = assertThrows(Exception.class, () -> agg().revisePartWithCharac(ctx, new String[] { "abc", p2 }));
		assertEquals("The arguments of the triggers are invalid, object IDs are expected. 1st arg: abc - 2nd arg: " + p2, e.getMessage());
		e = assertThrows(Exception.class, () -> agg().clonePartWithCharac(ctx, new String[] { p1, p2Pid }));
		assertEquals("The arguments of the triggers are invalid, object IDs are expected. 1st arg: " + p1 + " - 2nd arg: " + p2Pid, e.getMessage());
		assertTrue(children(p2).isEmpty());
	}

	@Test
	void aggregateNewPLMParamCreatesComposeeWithTreeOrderOnObject() throws Exception {
		final String p1 = part();
		final String a = aggregatedParamId(p1);
		final String b = aggregatedParamId(p1);

		assertEquals(Arrays.asList(a, b), children(p1));
		// The parameter objects carry TreeOrder 1 and 2 in creation order, while both links keep
		// 0.
		assertEquals("1", info(a, "attribute[TreeOrder]"));
		assertEquals("2", info(b, "attribute[TreeOrder]"));
		assertEquals(Arrays.asList("0", "0"), values(p1, "from[" + PA + "].attribute[TreeOrder]"));
	}

	@Test
	void aggregateCopyClonesUnderComposerKeepingRevision() throws Exception {
		final String x = aggregatedParamId(part());
		// The source is the A.2 revision of x. aggregateCopy takes the parent as a physical id,
		// and the copy keeps A.2 under the new name.
		final String source = new DomainObject(x).revise(ctx, null, "", null, "", false, true).getObjectId(ctx);
		final String p2 = part();
		final String name = "CompoCopy-" + COUNTER.incrementAndGet();

		final String copy = svc.aggregateCopy(ctx, info(p2, "physicalid"), svc.getParameter(ctx, source), name).getId(ctx);
		assertEquals(Arrays.asList(copy), children(p2));
		assertEquals(name, info(copy, "name"));
		assertEquals("A.2", info(copy, "revision"));
		assertEquals("0", info(p2, "from[" + PA + "].attribute[TreeOrder]"));
	}

	@Test
	void reviseParametersClonesUnderOwnerWhileRevisionRPEIsSet() throws Exception {
		final String p1 = part();
		final String x = aggregatedParamId(p1);
		PropertyUtil.setRPEValue(ctx, emxParameterRPE_mxJPO.RPE_REVISION, "true", true);

		// The result maps carry the revised object id and both physical ids. The B.1 revision is
		// added under p1 beside x.
		final List<Map<String, Object>> results = svc.reviseParameters(ctx, p1, Arrays.asList(x));
		assertEquals(1, results.size());
		final String revised = (String) results.get(0).get("Revised Parameter OID");
		assertEquals(info(x, "physicalid"), results.get(0).get("Aggregated Parameter PID"));
		assertEquals(info(revised, "physicalid"), results.get(0).get("Revised Parameter PID"));
		assertEquals(info(x, "name"), info(revised, "name"));
		assertEquals("B.1", info(revised, "revision"));
		assertEquals(Arrays.asList(x, revised), children(p1));
	}

	@Test
	void nonCompositionalTriggersReturnZeroAndChangeNothing() throws Exception {
		final String p1 = part();
		final String x = aggregatedParamId(p1);

		// In this model createCheck accepts an aggregated parameter. modifyFromAction leaves one
		// major revision, and changeOwnerAction keeps owner u1.
		assertEquals(0, agg().createCheck(ctx, new String[] { x }));
		assertEquals(0, agg().modifyFromAction(ctx, new String[] { "revise", p1, x, "" }));
		assertEquals(Arrays.asList(x), children(p1));
		assertEquals(1, values(x, "majorids[].bestsofar.id").size());
		assertEquals(0, agg().changeOwnerAction(ctx, new String[] { p1, "u2" }));
		assertEquals("u1", info(x, "owner"));

		final String relPid = values(p1, "from[" + PA + "].physicalid").get(0);
		DomainRelationship.disconnect(ctx, relPid);
		// Same layout as the disconnect arguments of AggregationTriggersTest, and the orphaned
		// parameter is kept.
		final String[] args = { "", info(x, "physicalid"), relPid + " " + relPid + " " + relPid, x, "Disconnect", p1 };
		assertEquals(0, agg().disconnectAction(ctx, args));
		assertTrue(StandInDatabase.exists(x));
	}
}
