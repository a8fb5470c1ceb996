/*
 * Exercises the parameter services and parameter objects against StandInDatabase, which is reset
 * before each test so that every test builds its own parts, requirements and parameters from
 * nothing. The main cases create parameters through the create form, standalone or under an
 * aggregator, and then copy, revise, delete, connect, disconnect and read them back. The rule
 * cases check the refusals and edge cases of the same calls. Most assertions read stored state
 * through select expressions, and the details helper joins several selects with a pipe, so one
 * assertion compares many attributes in a fixed order. Where a call must leave the transaction of
 * ctx as it found it, the tests check that as well.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.i3dx.lwc.LWCEvent;
import com.lanvebex.i3dx.lwc.LWCServices;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.parameter_interfaces.IPlmParameter;
import com.lanvebex.parameter_interfaces.IPlmParameter.PLMParm_ValuationType;
import com.lanvebex.parameter_interfaces.PLMParameterException;
import com.lanvebex.parameter_interfaces.PLMParm_RangeStatus;
import com.lanvebex.parameter_modeler.PlmParameter;
import com.lanvebex.parameter_modeler.PlmParameterServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.JPO;
import matrix.db.Relationship;
import matrix.db.StandInDatabase;
import matrix.util.StringList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ParameterServicesTest extends PlmTestBase {

	/**
	 * Relationship type names passed as the relationship argument. The from[...] selects below
	 * spell the same names out literally, so renaming a relationship means changing both places.
	 */
	private static final String PA = "ParameterAggregation";
	private static final String PU = "ParameterUsage";
	/**
	 * Short aliases for the valuation types. The tests show the stored PlmParamValuationType holds
	 * 0 for NONE, 1 for SIMPLE and 2 for MULTI.
	 */
	private static final PLMParm_ValuationType NONE = PLMParm_ValuationType.NONE;
	private static final PLMParm_ValuationType SIMPLE = PLMParm_ValuationType.SIMPLE;
	private static final PLMParm_ValuationType MULTI = PLMParm_ValuationType.MULTI;

	@BeforeEach
	void emptyDatabase() {
		// Several assertions compare whole lists of relationship ids and tree orders, so each test
		// needs an empty database to get predictable contents.
		StandInDatabase.reset();
	}

	// ---------------------------------------------------------------- main cases

	@Test
	void createUnderPartThroughCreateForm() throws Exception {
		final String part = createObject("Part", "P1");
		// The form passes valuation index "1" and autoName "false", so the given name Mass1 is
		// kept. The expected text also fixes revision A.1, policy ParameterAggregation and owner
		// u1 for a parameter created under a part.
		final String id1 = createForm(part, "RealParameter", "1", "false", "Mass1").get("id");
		assertEquals("PlmParameter|Mass1|A.1|ParameterAggregation|u1|RealParameter|1",
				details(id1, "type", "name", "revision", "policy", "owner", "interface[*Parameter]", "attribute[PlmParamValuationType]"));
		// With autoName "true" the Name field is ignored and a generated name starting with
		// PlmParameter- is used. A LENGTH dimension gets the display unit m when none is given.
		final String id2 = createForm(part, "LENGTHParameter", "2", "true", "Ignored").get("id");
		assertTrue(info(id2, "name").startsWith("PlmParameter-"));
		assertEquals("LENGTHParameter|2|m", details(id2, "interface[*Parameter]", "attribute[PlmParamValuationType]", "attribute[PlmParamDisplayUnit]"));
		// Each form call adds one aggregation link from the part, and the tree orders count up
		// from 1 in creation order.
		assertEquals(List.of(id1, id2), values(part, "from[ParameterAggregation].to.id"));
		assertEquals(List.of("1", "2"), values(part, "from[ParameterAggregation].attribute[TreeOrder]"));
	}

	@Test
	void createStandaloneAndNonParameterObject() throws Exception {
		// An empty name produces a generated name. The standalone parameter has no link in either
		// direction, so both from[*] and to[*] read False.
		final String id = svc.createNewPLMParam(ctx, "", type("IntegerParameter"), MULTI).getId(ctx);
		assertEquals("PlmParameter|Parameter|A.1|IntegerParameter|2|False|False",
				details(id, "type", "policy", "revision", "interface[*Parameter]", "attribute[PlmParamValuationType]", "from[*]", "to[*]"));
		assertTrue(info(id, "name").startsWith("PlmParameter-"));
		// The arguments are type, name, dimension, valuation type and policy. The object gets
		// revision 1 and a generated name that starts with the type written without its space.
		final String tr = svc.createNewNonParamObject(ctx, "Test Result", "", type("TIMEParameter"), SIMPLE, "Test Result").getId(ctx);
		assertEquals("Test Result|Test Result|1|TIMEParameter|1",
				details(tr, "type", "policy", "revision", "interface[*Parameter]", "attribute[PlmParamValuationType]"));
		assertTrue(info(tr, "name").startsWith("TestResult-"));
	}

	@Test
	void aggregateCopyCloneAndCopyAttributesDuplicateParameter() throws Exception {
		final String p1 = createObject("Part", "P1");
		final String p2 = createObject("Part", "P2");
		final PlmParameter x = aggregate(p1, "Len1", "LENGTHParameter", SIMPLE);
		// The value is given in MKS, 0.025 m, while the display unit is mm. Both are expected
		// unchanged on the copy.
		x.setDisplayUnit(ctx, unit("mm"));
		x.valuate(ctx, 0.025);
		// aggregateCopy creates Len2 under p2 with its own first tree order. The source's link
		// under p1 is left as it was.
		final String copy = svc.aggregateCopy(ctx, p2, x, "Len2").getId(ctx);
		assertEquals("PlmParameter|Len2|A.1|LENGTHParameter|0.025|mm", details(copy, "type", "name", "revision", "interface[*Parameter]",
				"attribute[LENGTHParameterValue]", "attribute[PlmParamDisplayUnit]"));
		assertEquals(List.of(copy), values(p2, "from[ParameterAggregation].to.id"));
		assertEquals(List.of("1"), values(p2, "from[ParameterAggregation].attribute[TreeOrder]"));
		assertEquals(List.of(x.getId(ctx)), values(p1, "from[ParameterAggregation].to.id"));

		final PlmParameter src = newParam("RealParameter", SIMPLE);
		src.valuate(ctx, 5.0);
		src.setRange(ctx, 0.0, PLMParm_RangeStatus.INCLUSIVE, 10.0, PLMParm_RangeStatus.INCLUSIVE);
		// cloneParameter with an empty name gives a generated name. The clone carries the value
		// and the type but has no links at either end.
		final String clone = src.cloneParameter(ctx, "").getId(ctx);
		assertTrue(info(clone, "name").startsWith("PlmParameter-"));
		assertEquals("A.1|RealParameter|5.0|False|False", details(clone, "revision", "interface[*Parameter]", "attribute[RealParameterValue]", "to[*]", "from[*]"));

		final PlmParameter dest = newParam("RealParameter", NONE);
		// copyAttributesToParameter copies the valuation type, value, ValueSet flag and both range
		// bounds with their statuses. The destination was created with NONE and ends with SIMPLE
		// (1).
		src.copyAttributesToParameter(ctx, dest);
		assertEquals("1|5.0|TRUE|0.0|10.0|1|1", details(dest.getId(ctx), "attribute[PlmParamValuationType]", "attribute[RealParameterValue]",
				"attribute[ValueSet]", "attribute[RealMinValue]", "attribute[RealMaxValue]", "attribute[MinRangeProperty]", "attribute[MaxRangeProperty]"));
	}

	@Test
	void reviseAggregatedParameterThenMajorRevise() throws Exception {
		final String part = createObject("Part", "P1");
		final PlmParameter x = aggregate(part, "X", "RealParameter", SIMPLE);
		final String xId = x.getId(ctx);
		// reviseParameters refuses to run unless this revision RPE is "true", as
		// reviseParameters_refusedWithoutRevisionRPE checks.
		PropertyUtil.setRPEValue(ctx, emxParameterRPE_mxJPO.RPE_REVISION, "true", true);
		// There is one result map per revised parameter. It holds the old and new physical ids,
		// the new object id and the relationship that now links the part to the revision.
		final List<Map<String, Object>> result = svc.reviseParameters(ctx, part, List.of(xId));
		assertEquals(1, result.size());
		final Map<String, Object> line = result.get(0);
		final String revised = (String) line.get("Revised Parameter OID");
		assertEquals(pid(xId), line.get("Aggregated Parameter PID"));
		assertEquals(pid(revised), line.get("Revised Parameter PID"));
		// A revise goes from A.1 to B.1 and keeps the name. The aggregation link is moved, so the
		// part points only at the revision and no longer at the original.
		assertEquals("X|B.1", details(revised, "name", "revision"));
		final Relationship rel = (Relationship) line.get("Relationship");
		assertEquals(part + ">" + revised, rel.getFrom().getObjectId() + ">" + rel.getTo().getObjectId());
		assertEquals(List.of(revised), values(part, "from[ParameterAggregation].to.id"));
		// a revision that fails is reported
		ctx.start(false);
		// The exception leaves the caller's transaction, started with false, still open, so the
		// test aborts it itself.
		assertThrows(PLMParameterException.class, () -> svc.reviseParameters(ctx, part, List.of(revised)));
		ctx.abort();

		// majorRevise continues after the latest revision, giving C.1. The list of major revisions
		// runs oldest first and includes the revision made by reviseParameters.
		final String major = x.majorRevise(ctx).getObjectId(ctx);
		assertEquals("X|C.1", details(major, "name", "revision"));
		assertEquals(List.of(xId, revised, major), x.getMajorRevisionsIds(ctx));
	}

	@Test
	void deleteWithAndWithoutChangeId() throws Exception {
		final String part = createObject("Part", "P1");
		final PlmParameter x = aggregate(part, "X", "RealParameter", SIMPLE);
		final PlmParameter y = aggregate(part, "Y", "RealParameter", SIMPLE);
		final String xId = x.getId(ctx);
		final String yId = y.getId(ctx);
		// The physical ids are read before the deletes, because the object cannot be selected once
		// it is gone.
		final String yPid = pid(yId);
		// With no Change Id in the custom data of ctx, delete removes the object and its
		// aggregation link and logs no event.
		x.delete(ctx);
		assertFalse(StandInDatabase.exists(xId));
		assertTrue(LWCServices.getLoggedEvents(ctx).isEmpty());
		assertEquals(List.of(yId), values(part, "from[ParameterAggregation].to.id"));

		ctx.setCustomData("Change Id", "C1");
		// With a Change Id set, delete logs exactly one Delete event. It carries the physical id
		// of the parameter and the physical id of the part that aggregates it.
		y.delete(ctx);
		assertFalse(StandInDatabase.exists(yId));
		final List<LWCEvent> events = LWCServices.getLoggedEvents(ctx);
		assertEquals(1, events.size());
		final LWCEvent e = events.get(0);
		assertEquals("Delete|" + yPid + "|" + pid(part) + "|PLM Parameter deletion",
				e.getEventType() + "|" + e.getObjectId() + "|" + e.getOwnerId() + "|" + e.getDescription());
		// delete must not leave a transaction open on ctx, whether or not it logged an event.
		assertFalse(ctx.isTransactionActive());
	}

	@Test
	void deleteRules_parameterAlreadyDeletedInTheTransaction() throws Exception {
		final String part = createObject("Part", "P1");
		final PlmParameter x = aggregate(part, "X", "RealParameter", SIMPLE);
		final String xPid = pid(x.getId(ctx));
		// Both deletes run in one transaction. The second one, by physical ids, targets a
		// parameter already deleted in that transaction and must not throw, and the commit then
		// leaves the part with no aggregation link.
		ctx.start(true);
		x.delete(ctx);
		x.delete(ctx, xPid, pid(part));
		ctx.commit();
		assertTrue(values(part, "from[ParameterAggregation].id").isEmpty());
	}

	@Test
	void connectParametersAndObjectsWithTreeOrder() throws Exception {
		final String req = createObject("Requirement", "R1");
		final String x = newParam("RealParameter", SIMPLE).getId(ctx);
		final PlmParameter y = newParam("RealParameter", SIMPLE);
		// The String[] overload returns null on success and returns a message instead of throwing
		// when a child is already linked.
		assertNull(svc.connectParameters(ctx, req, new String[] { x, y.getId(ctx) }, PU));
		assertEquals(List.of(x, y.getId(ctx)), values(req, "from[ParameterUsage].to.id"));
		assertEquals(List.of("1", "2"), values(req, "from[ParameterUsage].attribute[TreeOrder]"));

		final String req2 = createObject("Requirement", "R2");
		// The IPlmParameter[] overload takes no relationship argument and creates ParameterUsage
		// links, as the select below shows.
		svc.connectParameters(ctx, req2, new IPlmParameter[] { y });
		assertEquals(List.of(y.getId(ctx)), values(req2, "from[ParameterUsage].to.id"));
		assertEquals(List.of("1"), values(req2, "from[ParameterUsage].attribute[TreeOrder]"));

		// a parameter parent: the child is the FROM end and the order is counted on the child
		final String z = newParam("RealParameter", SIMPLE).getId(ctx);
		assertNull(svc.connectObjects(ctx, x, new String[] { z }, "*", PU));
		assertEquals(List.of(x), values(z, "from[ParameterUsage].to.id"));
		assertEquals(List.of("1"), values(z, "from[ParameterUsage].attribute[TreeOrder]"));
	}

	@Test
	void sameParameterTwiceThroughParameterArrayIsRefused() throws Exception {
		final String req = createObject("Requirement", "R1");
		final PlmParameter x = newParam("RealParameter", SIMPLE);
		// The name is read up front because the duplicate message lists children by name.
		final String name = info(x.getId(ctx), "name");
		svc.connectParameters(ctx, req, new IPlmParameter[] { x });
		// The IPlmParameter[] overload throws instead of returning the message, and the text may
		// sit in a cause, so messages() walks the whole chain.
		final PLMParameterException e = assertThrows(PLMParameterException.class, () -> svc.connectParameters(ctx, req, new IPlmParameter[] { x }));
		assertTrue(messages(e).contains("These objects are already associated:\n\t\t" + name), messages(e));
		assertEquals(1, values(req, "from[ParameterUsage].id").size());
		// The String[] overload returns the same text, a header followed by a newline and two tabs
		// before the name, and adds no second link.
		assertEquals("These objects are already associated:\n\t\t" + name, svc.connectParameters(ctx, req, new String[] { x.getId(ctx) }, PU));
		assertEquals(1, values(req, "from[ParameterUsage].id").size());
	}

	@Test
	void disconnectDeletesAggregatedChild() throws Exception {
		final String part = createObject("Part", "P1");
		final String x = aggregate(part, "X", "RealParameter", SIMPLE).getId(ctx);
		final String y = newParam("RealParameter", SIMPLE).getId(ctx);
		svc.connectParameters(ctx, part, new String[] { y }, PU);
		final String rPA = values(part, "from[ParameterAggregation].id").get(0);
		final String rPU = values(part, "from[ParameterUsage].id").get(0);
		// Disconnecting an aggregation link deletes the aggregated parameter itself. A usage link
		// is only removed, and its parameter y survives.
		assertNull(svc.disconnectObjects(ctx, part, new String[] { rPA, rPU }));
		assertFalse(StandInDatabase.exists(x));
		assertFalse(StandInDatabase.exists(rPU));
		assertTrue(StandInDatabase.exists(y));

		final String req = createObject("Requirement", "R1");
		svc.connectParameters(ctx, req, new String[] { y }, PU);
		// A usage link from a requirement is removed the same way, and the parameter is kept.
		assertNull(svc.disconnectObjects(ctx, req, new String[] { values(req, "from[ParameterUsage].id").get(0) }));
		assertTrue(values(req, "from[ParameterUsage].id").isEmpty());
		assertTrue(StandInDatabase.exists(y));
	}

	@Test
	void navigateConnectedParametersAndAggregator() throws Exception {
		final String part = createObject("Part", "P1");
		final String x = aggregate(part, "X", "RealParameter", SIMPLE).getId(ctx);
		final String y = aggregate(part, "Y", "RealParameter", SIMPLE).getId(ctx);
		final String z = aggregate(part, "Z", "RealParameter", SIMPLE).getId(ctx);
		final List<String> rels = values(part, "from[ParameterAggregation].id");
		// Orders 2, 10 and 1 are put on the links of X, Y and Z. The expected Z, X, Y shows the
		// orders are compared as numbers, since text order would put "10" before "2".
		setTreeOrders(rels, "2", "10", "1");
		final List<String> found = new ArrayList<String>();
		for (IPlmParameter p : svc.getConnectedParameters(ctx, part, StringList.create(PA))) {
			found.add(p.getId(ctx));
		}
		assertEquals(List.of(z, x, y), found);
		// The aggregator is found both as object id and as physical id. getParameter returns null
		// for an id that is not a parameter.
		assertEquals(part, svc.getAggregatorObjectId(ctx, x));
		assertEquals(pid(part), svc.getAggregatorObjectPID(ctx, x));
		assertEquals(x, PlmParameterServices.getParameter(ctx, x).getId(ctx));
		assertNull(PlmParameterServices.getParameter(ctx, part));
	}

	@Test
	void readParametersWithAllAttributes() throws Exception {
		final String part = createObject("Part", "P1");
		final PlmParameter x = aggregate(part, "X", "LENGTHParameter", SIMPLE);
		final String id = x.getId(ctx);
		final DomainObject o = new DomainObject(id);
		// Attributes are written directly, not through the parameter API, so the reader is tested
		// on raw stored strings. The value and min are in metres, the display unit is mm, the min
		// is inclusive (1) and the max undefined (0).
		o.setAttributeValue(ctx, "Title", "Len");
		o.setAttributeValue(ctx, "ValueSet", "TRUE");
		o.setAttributeValue(ctx, "LENGTHParameterValue", "0.025");
		o.setAttributeValue(ctx, "PlmParamDisplayUnit", "mm");
		o.setAttributeValue(ctx, "MinRangeProperty", "1");
		o.setAttributeValue(ctx, "LENGTHMinValue", "0.01");
		o.setAttributeValue(ctx, "MaxRangeProperty", "0");

		final Map<String, Object> m = svc.getParametersWithAllAttributes(ctx, List.of(id)).get(0);
		assertEquals(id, m.get("id"));
		assertEquals("Len", m.get("Title"));
		// The Dimension and Display Unit entries are the same objects that type() and unit()
		// return, hence assertSame.
		assertSame(type("LENGTHParameter"), m.get("Dimension"));
		assertEquals(SIMPLE, m.get("Valuation Type"));
		assertSame(unit("mm"), m.get("Display Unit"));
		assertEquals(PLMParm_RangeStatus.INCLUSIVE, m.get("Min Status"));
		assertEquals(PLMParm_RangeStatus.UNDEFINED, m.get("Max Status"));
		// Min Value is converted to the display unit, so 0.01 m read in mm gives 10.0, while Value
		// stays in MKS at 0.025.
		assertEquals(10.0, (Double) m.get("Min Value"), 1e-9);
		assertEquals(0.025, ((IKweValue) m.get("Value")).realValue(), 1e-12);
		// An undefined max bound gives no Max Value key, and a priority never set gives no
		// ParameterPriority key.
		assertFalse(m.containsKey("Max Value"));
		assertFalse(m.containsKey("ParameterPriority"));

		// There is one inner list per parent id. Each map adds the connection id and the parent's
		// id, type, name and revision to the parameter attributes.
		final List<List<Map<String, Object>>> lines = svc.getConnectedParametersMapsAllAttributes(ctx, List.of(part), StringList.create(PA), false);
		assertEquals(1, lines.size());
		assertEquals(1, lines.get(0).size());
		final Map<String, Object> c = lines.get(0).get(0);
		assertEquals(values(part, "from[ParameterAggregation].id").get(0) + "|" + part + "|Part|P1|A.1|Len|" + id,
				c.get("id[connection]") + "|" + c.get("FromID") + "|" + c.get("Fromtype") + "|" + c.get("Fromname") + "|" + c.get("Fromrevision")
						+ "|" + c.get("Title") + "|" + c.get("id"));
		assertEquals(10.0, (Double) c.get("Min Value"), 1e-9);

		// getValuesForDisplay yields the same keys as the services reader for this parameter, with
		// the bounds also in display units.
		final Map<String, Object> d = x.getValuesForDisplay(ctx);
		assertEquals(m.keySet(), d.keySet());
		assertEquals(10.0, (Double) d.get("Min Value"), 1e-9);
	}

	// ---------------------------------------------------------------- rules

	@Test
	void creationRules_dimensionCheckAndValuationType() throws Exception {
		final String part = createObject("Part", "P1");
		// A type that is not a parameter dimension is refused with a message in the exception
		// chain, and no link is left on the part.
		final PLMParameterException e = assertThrows(PLMParameterException.class, () -> createForm(part, "ParameterObjective", "1", "false", "Bad"));
		assertTrue(messages(e).contains("'ParameterObjective' is not a PLM Parameter dimension"), messages(e));
		assertTrue(values(part, "from[ParameterAggregation].id").isEmpty());

		// an unreadable valuation type index in the form gives SIMPLE
		assertEquals("1", info(createForm(part, "RealParameter", "x", "", "").get("id"), "attribute[PlmParamValuationType]"));
		// Boolean, subjective and formatted parameters are forced to SIMPLE, others keep NONE
		assertEquals("1", info(newParam("BooleanParameter", MULTI).getId(ctx), "attribute[PlmParamValuationType]"));
		// A subjective parameter starts with the value Medium and the authorized list Low, Medium,
		// High, in that order.
		final String s = newParam("SubjectivityParameter", NONE).getId(ctx);
		assertEquals("1|Medium", details(s, "attribute[PlmParamValuationType]", "attribute[StringParameterValue]"));
		assertEquals(List.of("Low", "Medium", "High"), values(s, "attribute[StringMultiValue]"));
		final String f = newParam("HEXFormattedStringParameter", MULTI).getId(ctx);
		assertEquals("1", info(f, "attribute[PlmParamValuationType]"));
		// A formatted string parameter is given a non-empty FormatPattern when it is created.
		assertFalse(info(f, "attribute[FormatPattern]").isEmpty());
		assertEquals("0", info(newParam("RealParameter", NONE).getId(ctx), "attribute[PlmParamValuationType]"));
	}

	@Test
	void creationRules_nonParameterObjectRefusals() throws Exception {
		PLMParameterException e = assertThrows(PLMParameterException.class,
				() -> svc.createNewNonParamObject(ctx, "Test Result", "T1", type("RealParameter"), SIMPLE, ""));
		// The empty policy is refused first, and it is checked before the type.
		assertEquals("Policy, type and dimension are mandatory to create this kind of objects", e.getMessage());
		// A type outside the supported non-parameter types is refused even with a policy given.
		e = assertThrows(PLMParameterException.class, () -> svc.createNewNonParamObject(ctx, "Part", "T1", type("RealParameter"), SIMPLE, "Part"));
		assertEquals("That type is not supported", e.getMessage());
		// The query for any object named T1 dumps nothing, so neither refusal leaves an object
		// behind.
		assertEquals("", MqlUtil.mqlCommand(ctx, "temp query bus $1 $2 $3 select $4 dump $5", new String[] { "*", "T1", "*", "id", "|" }));
	}

	@Test
	void reviseParameters_refusedWithoutRevisionRPE() throws Exception {
		final String part = createObject("Part", "P1");
		final PlmParameter x = aggregate(part, "X", "RealParameter", SIMPLE);
		PLMParameterException e = assertThrows(PLMParameterException.class, () -> svc.reviseParameters(ctx, part, List.of(x.getId(ctx))));
		// Without the revision RPE the call is refused. Setting only the parameter RPE is not
		// enough.
		assertEquals("You're not allowed to call this method", e.getMessage());
		PropertyUtil.setRPEValue(ctx, emxParameterRPE_mxJPO.RPE_PARAMETER, "true", true);
		e = assertThrows(PLMParameterException.class, () -> svc.reviseParameters(ctx, part, List.of(x.getId(ctx))));
		assertEquals("You're not allowed to call this method", e.getMessage());
		// After both refusals nothing was revised: the link still points at the original, and
		// there is one major revision.
		assertEquals(List.of(x.getId(ctx)), values(part, "from[ParameterAggregation].to.id"));
		assertEquals(1, x.getMajorRevisionsIds(ctx).size());
	}

	@Test
	void connectRules_alreadyConnectedChildIsNamedInBothDirections() throws Exception {
		final String req = createObject("Requirement", "R1");
		final String[] uses = { newParam("RealParameter", SIMPLE).getId(ctx), newParam("RealParameter", SIMPLE).getId(ctx),
				newParam("RealParameter", SIMPLE).getId(ctx) };
		svc.connectParameters(ctx, req, uses, PU);
		// Linking uses[0] again returns its name and adds no link.
		assertEquals("These objects are already associated:\n\t\t" + info(uses[0], "name"), svc.connectParameters(ctx, req, new String[] { uses[0] }, PU));
		// a parameter parent is the TO end of the link
		final String use4 = newParam("RealParameter", SIMPLE).getId(ctx);
		assertNull(svc.connectObjects(ctx, uses[0], new String[] { use4 }, "*", PU));
		// The second link from use4 to uses[0] is found on the reversed link, where use4 is the
		// FROM end. use4 keeps one usage link.
		assertEquals("These objects are already associated:\n\t\t" + info(use4, "name"), svc.connectObjects(ctx, uses[0], new String[] { use4 }, "*", PU));
		assertEquals(1, values(use4, "from[ParameterUsage].id").size());
	}

	@Test
	void connectRules_bothParameterTypesUnderOneRelationship() throws Exception {
		final String part = createObject("Part", "P1");
		// CP1 and CP2 are aggregated by the part and are then also used by the requirement. This
		// gives the requirement links to aggregated and standalone parameters alike.
		final String cp1 = svc.aggregateNewPLMParam(ctx, part, "CP1", type("RealParameter"), SIMPLE, null, true).getId(ctx);
		final String cp2 = svc.aggregateNewPLMParam(ctx, part, "CP2", type("RealParameter"), SIMPLE, null, true).getId(ctx);
		final String use1 = newParam("RealParameter", SIMPLE).getId(ctx);
		final String req = createObject("Requirement", "R1");
		for (String child : new String[] { cp1, use1, cp2 }) {
			assertNull(svc.connectParameters(ctx, req, new String[] { child }, PU));
		}
		// the new link is counted with the links of both types
		assertEquals(List.of("1", "2", "3"), values(req, "from[ParameterUsage].attribute[TreeOrder]"));
		final List<String> rels = values(req, "from[ParameterUsage].id");
		// Orders 10, 1 and 2 go on the links of cp1, use1 and cp2, which gives the numeric order
		// use1, cp2, cp1.
		setTreeOrders(rels, "10", "1", "2");
		// each parameter keeps its own connection, in the numeric order of the connections
		final String expected = use1 + ">" + rels.get(1) + " " + cp2 + ">" + rels.get(2) + " " + cp1 + ">" + rels.get(0);
		final List<List<Map<String, Object>>> lines = svc.getConnectedParametersWithAttributes(ctx, List.of(req), StringList.create(PU), false, StringList.create("id"));
		assertEquals(expected, connections(lines));
		// one line for the one parent, with the parameters of both types
		assertEquals(List.of(3, 3), List.of(lines.get(0).size(), svc.getConnectedParametersMaps(ctx, List.of(req), StringList.create(PU), false).get(0).size()));
		// This reader is expected to list use1, cp1, cp2, which is not the tree order checked
		// above. For the same links, the two readers return different orders.
		assertEquals(List.of(use1 + ">" + rels.get(1), cp1 + ">" + rels.get(0), cp2 + ">" + rels.get(2)),
				List.of(connections(svc.getConnectedParametersMapsAllAttributes(ctx, List.of(req), StringList.create(PU), false)).split(" ")));
	}

	@Test
	void connectRules_ownerFilterKeepsTheLinesOfEachParent() throws Exception {
		final String wheel = createObject("Part", "Wheel");
		final String axle = createObject("Part", "Axle");
		final String x = aggregate(wheel, "X", "RealParameter", SIMPLE).getId(ctx);
		final String y = aggregate(wheel, "Y", "RealParameter", SIMPLE).getId(ctx);
		final String w = aggregate(axle, "W", "RealParameter", SIMPLE).getId(ctx);
		// V is given owner u2. With the owner filter on, V is dropped, and Axle's line keeps only
		// W.
		new DomainObject(aggregate(axle, "V", "RealParameter", SIMPLE).getId(ctx)).setOwner(ctx, "u2");
		final List<List<Map<String, Object>>> lines = svc.getConnectedParametersMapsAllAttributes(ctx, List.of(wheel, axle), "PlmParameter", StringList.create(PA), true);
		assertEquals(x + ">" + values(wheel, "from[ParameterAggregation].id").get(0) + " " + y + ">" + values(wheel, "from[ParameterAggregation].id").get(1)
				+ " " + w + ">" + values(axle, "from[ParameterAggregation].id").get(0), connections(lines));
		// Lines stay one per parent in input order, Wheel then Axle, with 2 and 1 entries.
		assertEquals(List.of(2, 1), List.of(lines.get(0).size(), lines.get(1).size()));
	}

	@Test
	void connectRules_wrongInputsAndEmptyParameterArray() throws Exception {
		final String req = createObject("Requirement", "R1");
		// An empty String[] is refused, and the message names _isAlreadyConnected.
		final PLMParameterException e = assertThrows(PLMParameterException.class, () -> svc.connectParameters(ctx, req, new String[0], PU));
		assertTrue(messages(e).contains("PlmParameterServices._isAlreadyConnected: Wrong inputs"), messages(e));
		// A null IPlmParameter[] is accepted and connects nothing.
		svc.connectParameters(ctx, req, (IPlmParameter[]) null);
		assertTrue(values(req, "from[ParameterUsage].id").isEmpty());
	}

	@Test
	void aggregatorRules_moreThanOneObjectOrNone() throws Exception {
		final String p1 = createObject("Part", "P1");
		final String p2 = createObject("Part", "P2");
		final PlmParameter w = aggregate(p1, "W", "RealParameter", SIMPLE);
		// Linking W to a second part with ParameterAggregation gives it two aggregators. The id
		// lookup then throws a plain Exception, and getAggregatorPID throws a
		// PLMParameterException.
		assertNull(svc.connectParameters(ctx, p2, new String[] { w.getId(ctx) }, PA));
		final Exception e = assertThrows(Exception.class, () -> svc.getAggregatorObjectId(ctx, w.getId(ctx)));
		assertEquals("Warning : Parameter is aggregated by more than one object", e.getMessage());
		final PLMParameterException pe = assertThrows(PLMParameterException.class, () -> w.getAggregatorPID(ctx));
		assertEquals("Cannot retrieve the aggregator PID", pe.getMessage());
		// A parameter with no aggregator gives null from getAggregatorObjectPID rather than an
		// error.
		assertNull(svc.getAggregatorObjectPID(ctx, newParam("RealParameter", SIMPLE).getId(ctx)));
	}

	@Test
	void disconnectRules_parameterParentRefusesAggregationLinks() throws Exception {
		final String part = createObject("Part", "P1");
		final String x = aggregate(part, "X", "RealParameter", SIMPLE).getId(ctx);
		final String y = newParam("RealParameter", SIMPLE).getId(ctx);
		assertNull(svc.connectObjects(ctx, x, new String[] { y }, "*", PU));
		final String rPA = values(part, "from[ParameterAggregation].id").get(0);
		final String rPU = values(y, "from[ParameterUsage].id").get(0);
		// When the parent is a parameter, a list that contains an aggregation link is refused as a
		// whole with a message. Neither link is removed, not even the usage link listed first.
		assertEquals("Cannot disconnect from aggregated parent / composer", svc.disconnectObjects(ctx, x, new String[] { rPU, rPA }));
		assertTrue(StandInDatabase.exists(rPU));
		assertTrue(StandInDatabase.exists(rPA));
		// Without the aggregation link in the list, the usage link is removed and y is kept.
		assertNull(svc.disconnectObjects(ctx, x, new String[] { rPU }));
		assertFalse(StandInDatabase.exists(rPU));
		assertTrue(StandInDatabase.exists(y));
	}

	@Test
	void resetSequenceOrders_freedNumbersGoToOrdersAboveTheCount() throws Exception {
		final String req = createObject("Requirement", "R1");
		final String[] ids = new String[3];
		for (int i = 0; i < 3; i++) {
			ids[i] = newParam("RealParameter", SIMPLE).getId(ctx);
		}
		svc.connectParameters(ctx, req, ids, PU);
		setTreeOrders(values(req, "from[ParameterUsage].id"), "1", "5", "3");
		final StringList freed = StringList.create("2", "4");
		// There are three links, so only order 5 is above the count. It takes the freed 2 (the
		// freed 4 is above the count), giving 1, 2, 3, and the call empties the caller's freed
		// list.
		svc.resetSequenceOrders(ctx, new DomainObject(req), freed, PU);
		assertEquals(List.of("1", "2", "3"), values(req, "from[ParameterUsage].attribute[TreeOrder]"));
		assertTrue(freed.isEmpty());
		// A freed entry that is not a number throws NumberFormatException.
		assertThrows(NumberFormatException.class, () -> svc.resetSequenceOrders(ctx, new DomainObject(req), StringList.create("x"), PU));
	}

	// ---------------------------------------------------------------- helpers

	private Map<String, String> createForm(String parent, String dimension, String valuationType, String autoName, String name) throws Exception {
		// Builds the request map the create form sends and passes it through JPO.packArgs to
		// createComposedParameter. The returned map holds the new id under "id".
		final HashMap<String, String> form = new HashMap<String, String>();
		form.put("parentOID", parent);
		form.put("Dimension", dimension);
		form.put("ValuationType", valuationType);
		form.put("autoNameChecked", autoName);
		form.put("Name", name);
		return new emxParameterModel_mxJPO(ctx, null).createComposedParameter(ctx, JPO.packArgs(form));
	}

	/**
	 * Reads each select on the object and joins the results with "|", so one assertEquals checks
	 * several attributes in order.
	 */
	private String details(String id, String... selects) throws Exception {
		final List<String> out = new ArrayList<String>();
		for (String s : selects) {
			out.add(info(id, s));
		}
		return String.join("|", out);
	}

	private String pid(String id) throws Exception {
		return info(id, "physicalid");
	}

	/**
	 * Writes orders[i] onto the link relIds[i], so relIds needs at least as many entries as
	 * orders.
	 */
	private void setTreeOrders(List<String> relIds, String... orders) throws Exception {
		for (int i = 0; i < orders.length; i++) {
			DomainRelationship.newInstance(ctx, relIds.get(i)).setAttributeValue(ctx, "TreeOrder", orders[i]);
		}
	}

	/** "id>connection id" of each line, in order */
	private static String connections(List<? extends List<? extends Map<String, ?>>> lines) {
		final List<String> out = new ArrayList<String>();
		for (List<? extends Map<String, ?>> line : lines) {
			for (Map<String, ?> m : line) {
				out.add(m.get("id") + ">" + m.get("id[connection]"));
			}
		}
		return String.join(" ", out);
	}

	/**
	 * Joins the message of t and of each cause, so a text wrapped in a cause still matches
	 * contains.
	 */
	private static String messages(Throwable t) {
		final StringBuilder sb = new StringBuilder();
		for (Throwable c = t; null != c; c = c.getCause()) {
			sb.append(c.getMessage()).append(" / ");
		}
		return sb.toString();
	}
}
