/*
 * Exercises the aggregation triggers of emxParameterModelAggregation_mxJPO in the
 * non-compositional model. Each test calls a trigger and checks its return code or refusal
 * message, then its effect on the database through the PlmTestBase helpers part,
 * aggregatedParamId, info and values. The private helpers read a part's ParameterAggregation links
 * and build the argument array of the delete action trigger. The tests cover the create and revise
 * checks, moving an aggregation to a new parameter revision, and deleting orphaned parameters with
 * a logged Delete event. They also cover owner changes, inherited access, the RPE variables that
 * make triggers return early, and how the event is read from the fourth argument.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.parameter_interfaces.IPlmParameter.PLMParm_ValuationType;
import com.lanvebex.i3dx.lwc.LWCEvent;
import com.lanvebex.i3dx.lwc.LWCServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.Arrays;
import java.util.List;

import matrix.db.Context;
import matrix.db.StandInDatabase;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.junit.jupiter.api.Test;

/** The aggregation triggers (emxParameterModelAggregation) in the non-compositional data model. */
class AggregationTriggersTest extends PlmTestBase {

	/**
	 * Relationship name spliced into select expressions such as
	 * "from[ParameterAggregation].to.id".
	 */
	private static final String PA = "ParameterAggregation";

	/**
	 * The ids are joined with commas, so one child compares equal to a plain id, as in
	 * assertEquals(x, children(p1)). Two children give "a,b".
	 */
	private String children(String partId) throws Exception {
		return String.join(",", values(partId, "from[" + PA + "].to.id"));
	}

	/** Removes the aggregations from the part, as a PA delete does before its action trigger */
	private void disconnectAll(String partId) throws Exception {
		// Every aggregation is removed before the action trigger runs, so the trigger sees the
		// part without the link, as after a real delete.
		for (String relId : values(partId, "from[" + PA + "].id")) {
			DomainRelationship.disconnect(ctx, relId);
		}
	}

	/** The arguments of the PA delete action trigger, the aggregation's physical id standing for the decorations */
	private String[] disconnectArgs(String paramId, String partId) throws Exception {
		// get(0) needs at least one aggregation on the part, so this must run before
		// disconnectAll. Layout: index 1 is the parameter physical id, 2 is the link physical id
		// three times, 3 is the parameter id, 4 is "Disconnect" and 5 is the part id.
		final String relPid = values(partId, "from[" + PA + "].physicalid").get(0);
		return new String[] { "", info(paramId, "physicalid"), relPid + " " + relPid + " " + relPid, paramId, "Disconnect", partId };
	}

	@Test
	void createCheckRefusesSecondAggregation() throws Exception {
		final String x = aggregatedParamId(part());
		final String y = newParam("LENGTHParameter", PLMParm_ValuationType.SIMPLE).getId(ctx);

		// x is already linked to a part, so createCheck throws. The free parameter y passes with
		// 0.
		final MatrixException e = assertThrows(MatrixException.class, () -> agg().createCheck(ctx, new String[] { x }));
		assertEquals("This parameter is already aggregated or composed: it cannot be aggregated again", e.getMessage());
		assertEquals(0, agg().createCheck(ctx, new String[] { y }));
	}

	@Test
	void modifyFromCheckRefusesUnreleasedParameter() throws Exception {
		final String p1 = part();
		final String x = newParam("LENGTHParameter", PLMParm_ValuationType.SIMPLE).getId(ctx);
		svc.connectParameters(ctx, p1, new String[] { x }, PA);
		// Trigger arguments are the event, the aggregator id, the parameter id and a fourth
		// argument, left empty here.
		final String[] args = { "revise", p1, x, "" };

		final MatrixException e = assertThrows(MatrixException.class, () -> agg().modifyFromCheck(ctx, args));
		assertEquals("An aggregated parameter must be Released before its aggregator is revised", e.getMessage());
		// Once the parameter is Released, the same arguments pass the check.
		StandInDatabase.setCurrentState(x, "Released");
		assertEquals(0, agg().modifyFromCheck(ctx, args));
	}

	@Test
	void modifyFromActionMovesAggregationToNewRevision() throws Exception {
		final String p1 = part();
		final String x = aggregatedParamId(p1);
		final String relId = info(p1, "from[" + PA + "].id");

		// After "revise", the same link id leads to a new revision B.1 with the old name. That
		// revision inherits read and show access from p1, and x is no longer aggregated.
		assertEquals(0, agg().modifyFromAction(ctx, new String[] { "revise", p1, x, "" }));

		final String revised = children(p1);
		assertNotEquals(x, revised);
		assertEquals(relId, info(p1, "from[" + PA + "].id"));
		assertEquals(info(x, "name"), info(revised, "name"));
		assertEquals("B.1", info(revised, "revision"));
		assertEquals(Arrays.asList(p1), values(revised, "access.businessobject.id"));
		assertEquals(Arrays.asList("read", "show"), values(revised, "access.access"));
		assertEquals("False", info(x, "to[" + PA + "]"));
	}

	@Test
	void disconnectActionDeletesOrphanedParameter() throws Exception {
		final String p1 = part();
		final String x = aggregatedParamId(p1);
		final String xPid = info(x, "physicalid");
		// The arguments are read before disconnectAll because disconnectArgs needs the link that
		// it removes.
		final String[] args = disconnectArgs(x, p1);
		disconnectAll(p1);
		// With a Change Id in the custom data, one Delete event is expected, carrying the
		// parameter's physical id and the part's physical id as owner.
		ctx.setCustomData("Change Id", "CA-1");

		assertEquals(0, agg().disconnectAction(ctx, args));
		assertFalse(StandInDatabase.exists(x));
		assertTrue(StandInDatabase.exists(p1));
		final List<LWCEvent> events = LWCServices.getLoggedEvents(ctx);
		assertEquals(1, events.size());
		assertEquals("Delete", events.get(0).getEventType());
		assertEquals(xPid, events.get(0).getObjectId());
		assertEquals(info(p1, "physicalid"), events.get(0).getOwnerId());
	}

	@Test
	void changeOwnerActionReownsAggregatedParameters() throws Exception {
		final String p1 = part();
		final String x = aggregatedParamId(p1);

		// Arguments are the part id and the new owner name.
		assertEquals(0, agg().changeOwnerAction(ctx, new String[] { p1, "u2" }));
		assertEquals("u2", info(x, "owner"));
	}

	@Test
	void addInheritedAccessOnlyOnce() throws Exception {
		final String p = part();
		final String x = newParam("LENGTHParameter", PLMParm_ValuationType.SIMPLE).getId(ctx);
		final String[] args = { p, x };

		assertEquals(0, agg().addInheritedAccess(ctx, args));
		assertEquals(Arrays.asList(p), values(x, "access.businessobject.id"));
		assertEquals(Arrays.asList("read", "show"), values(x, "access.access"));

		// A second call with the same part and parameter throws, naming the parameter.
		final Exception e = assertThrows(Exception.class, () -> agg().addInheritedAccess(ctx, args));
		assertEquals("An access has already been declared on the parameter " + x, e.getMessage());
	}

	@Test
	void addItfCheckAllowsOnlyCharacteristicAggregation() throws Exception {
		assertEquals(0, agg().addItfCheck(ctx, new String[] { "CharacteristicAggregation" }));
		// Any other interface name returns -11.
		assertEquals(-11, agg().addItfCheck(ctx, new String[] { "Characteristic" }));
	}

	@Test
	void triggersReturnEarlyWhileRPEIsSetOrInTheOtherModel() throws Exception {
		PropertyUtil.setRPEValue(ctx, emxParameterRPE_mxJPO.RPE_REVISION, "true", true);
		// With the revision RPE variable set, the check returns 0 even with no arguments. The
		// action then leaves the link on x and x with a single major revision.
		assertEquals(0, agg().modifyFromCheck(ctx, new String[0]));
		final String p1 = part();
		final String x = aggregatedParamId(p1);
		assertEquals(0, agg().modifyFromAction(ctx, new String[] { "revise", p1, x, "" }));
		assertEquals(x, children(p1));
		assertEquals(1, values(x, "majorids[].bestsofar.id").size());

		// The parameter RPE variable makes disconnectAction keep the orphaned parameter.
		PropertyUtil.setRPEValue(ctx, emxParameterRPE_mxJPO.RPE_PARAMETER, "true", true);
		final String[] args = disconnectArgs(x, p1);
		disconnectAll(p1);
		assertEquals(0, agg().disconnectAction(ctx, args));
		assertTrue(StandInDatabase.exists(x));

		// revisePartWithCharac acts only in the compositional model, whatever its arguments
		assertEquals(0, agg().revisePartWithCharac(ctx, new String[] { "abc", "def" }));
	}

	@Test
	void eventIsReadWithoutModelAndRevisionWinsOverClone() throws Exception {
		final String p1 = part();
		final String x = aggregatedParamId(p1);
		// An empty event with a fourth argument "model Clone" gives a clone with a new name and
		// revision A.1 under p1, and x still exists.
		assertEquals(0, agg().modifyFromAction(ctx, new String[] { "", p1, x, "model Clone" }));
		final String clone = children(p1);
		assertNotEquals(x, clone);
		assertNotEquals(info(x, "name"), info(clone, "name"));
		assertEquals("A.1", info(clone, "revision"));
		assertEquals(Arrays.asList(p1), values(clone, "access.businessobject.id"));
		assertTrue(StandInDatabase.exists(x));

		// The event "connect" with "Modify" leaves the link as it is.
		assertEquals(0, agg().modifyFromAction(ctx, new String[] { "connect", p1, clone, "Modify" }));
		assertEquals(clone, children(p1));

		final String p2 = part();
		final String y = aggregatedParamId(p2);
		// Event "clone" with fourth argument "NewVersion" still produces a same-name B.1 revision:
		// the revision reading wins.
		assertEquals(0, agg().modifyFromAction(ctx, new String[] { "clone", p2, y, "NewVersion" }));
		final String revised = children(p2);
		assertEquals(info(y, "name"), info(revised, "name"));
		assertEquals("B.1", info(revised, "revision"));

		final String p3 = part();
		final String z = newParam("LENGTHParameter", PLMParm_ValuationType.SIMPLE).getId(ctx);
		svc.connectParameters(ctx, p3, new String[] { z }, PA);
		// "model NewVersion" also makes the check refuse the unreleased parameter z.
		assertThrows(MatrixException.class, () -> agg().modifyFromCheck(ctx, new String[] { "", p3, z, "model NewVersion" }));
	}

	@Test
	void disconnectActionKeepsParameterStillInUse() throws Exception {
		// another aggregation than the one of the decoration
		final String p1 = part();
		final String x1 = aggregatedParamId(p1);
		// x1 stays aggregated by a second part, so it is not orphaned.
		svc.connectParameters(ctx, part(), new String[] { x1 }, PA);
		final String[] args1 = disconnectArgs(x1, p1);
		disconnectAll(p1);
		assertEquals(0, agg().disconnectAction(ctx, args1));
		assertTrue(StandInDatabase.exists(x1));

		// the query still shows "to[ParameterAggregation] = True"
		final String p2 = part();
		final String x2 = aggregatedParamId(p2);
		// Here the links are not removed first, so the parameter is still aggregated and kept.
		assertEquals(0, agg().disconnectAction(ctx, disconnectArgs(x2, p2)));
		assertTrue(StandInDatabase.exists(x2));

		// the transaction report already says "delete" for the parameter
		final String p3 = part();
		final String x3 = aggregatedParamId(p3);
		final String[] args3 = disconnectArgs(x3, p3);
		disconnectAll(p3);
		final Context other = new Context("u1", "vplm");
		other.start(true);
		ctx.start(true);
		new DomainObject(x3).deleteObject(ctx);
		// the other session's abort puts the object back, the report of ctx keeps its "delete"
		other.abort();
		ctx.setCustomData("Change Id", "CA-1");
		// The report of ctx already lists the delete, so the trigger neither deletes nor logs,
		// even with a Change Id.
		assertEquals(0, agg().disconnectAction(ctx, args3));
		ctx.commit();
		assertTrue(StandInDatabase.exists(x3));
		assertTrue(LWCServices.getLoggedEvents(ctx).isEmpty());
	}

	@Test
	void changeOwnerActionReownsOnlyParametersOfTheContextUser() throws Exception {
		final String p2 = part();
		final String a = aggregatedParamId(p2);
		final String b = aggregatedParamId(p2);
		// Neither parameter is owned by the context user, so changeOwnerAction leaves both owners
		// unchanged.
		new DomainObject(a).setOwner(ctx, "u3");
		new DomainObject(b).setOwner(ctx, "u4");
		assertEquals(0, agg().changeOwnerAction(ctx, new String[] { p2, "u2" }));
		assertEquals("u3", info(a, "owner"));
		assertEquals("u4", info(b, "owner"));
	}
}
