import static com.lanvebex.parameter_interfaces.IPlmParameter.PLMParm_ValuationType.MULTI;
import static com.lanvebex.parameter_interfaces.IPlmParameter.PLMParm_ValuationType.SIMPLE;
import static com.lanvebex.parameter_interfaces.PLMParm_ValuationStatus.AUTH_DUPLICATES;
import static com.lanvebex.parameter_interfaces.PLMParm_ValuationStatus.BAD_AUTH_VALUES_SIZE;
import static com.lanvebex.parameter_interfaces.PLMParm_ValuationStatus.BAD_STRING_FORMAT;
import static com.lanvebex.parameter_interfaces.PLMParm_ValuationStatus.INVALID_RANGE;
import static com.lanvebex.parameter_interfaces.PLMParm_ValuationStatus.OUT_OF_RANGE;
import static com.lanvebex.parameter_interfaces.PLMParm_ValuationStatus.UNAUTHORIZED;
import static com.lanvebex.parameter_interfaces.PLMParm_ValuationStatus.VALUATION_OK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.parameter_interfaces.IPlmParameter.PLMParm_ValuationType;
import com.lanvebex.parameter_interfaces.PLMParamUnsupportedException;
import com.lanvebex.parameter_interfaces.PLMParameterException;
import com.lanvebex.parameter_modeler.PlmParameter;
import com.lanvebex.parameter_modeler.PlmParameterMagnitudeServices;
import com.lanvebex.parameter_modeler.PlmParameterModelJPOServices;
import com.lanvebex.parameter_modeler.PlmParameterPrivateServices;
import com.lanvebex.parameter_modeler.PlmParameterProxy.PlmParameterFeature;
import com.lanvebex.parameter_modeler.PlmParameterUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.StandInDatabase;
import matrix.util.StringList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ParameterRulesTest extends PlmTestBase {

	private static final String NOT_UNIQUE = "This role is already given to another parameter of the same aggregator";
	private static final String ONLY_ONCE = "The role of a parameter can only be set once";
	private static final String NOT_AGGR = "A role can only be given to an aggregated parameter";
	private static final String SUBUNITARY = "must be between 0 and 1";
	private static final String PROBABILITY = "The objective probability";
	private static final String CONFIDENCE = "The confidence level";
	private static final String NB_VALUES = "A subjective parameter needs 3, 5 or 7 values";
	private static final String MSG_MINMAX = "The minimum value must be less than the maximum value";
	private static final String MSG_MIN = "The value is less than the minimum value";
	private static final String MSG_MAX = "The value is greater than the maximum value";
	private static final String MSG_MULTI = "The value is not one of the authorized values";
	private static final String MSG_DUPLICATE = "The authorized values contain duplicates";
	private static final String MSG_AUTH = "A value is mandatory when authorized values are set";
	private static final String MSG_RANGE = "A value is outside the range";
	private static final String MSG_FORMAT = "The value does not match the format";
	private static final String BAD_CHARS = "emxFramework.Javascript.NameBadChars";

	private emxParameterModel_mxJPO model() throws Exception {
		return new emxParameterModel_mxJPO(ctx, new String[0]);
	}

	private String attr(PlmParameter p, String name) throws Exception {
		return new DomainObject(p.getId(ctx)).getAttributeValue(ctx, name);
	}

	private void setAttr(PlmParameter p, String name, String value) throws Exception {
		new DomainObject(p.getId(ctx)).setAttributeValue(ctx, name, value);
	}

	private List<String> interfaces(PlmParameter p) throws Exception {
		return new DomainObject(p.getId(ctx)).getBusinessObjectData(ctx, StringList.create("interface")).get("interface");
	}

	private IKweList list(String... items) {
		final IKweList l = (IKweList) type("List").createValue(ctx, null).instanceValue();
		for (String s : items)
			l.InsertItem(l.GetSize() + 1, KweInterfacesServices.getKweValueFactory().createString(ctx, s));
		return l;
	}

	private static String message(Executable call) {
		return assertThrows(Exception.class, call).getMessage();
	}

	private String setRange(PlmParameter p, String attribute, String value) throws Exception {
		return String.valueOf(model().setRange(ctx, new String[] { p.getId(ctx), attribute, value }));
	}

	private String checkSubjectivity(String id, int count) throws Exception {
		final List<String> values = new ArrayList<String>();
		for (int i = 1; i <= count; i++)
			values.add("v" + i);
		return String.valueOf(model().checkSubjectivityValues(ctx, new String[] { id, String.join("\u0007", values) }));
	}

	private PlmParameter subjective(String value, String... authorized) throws Exception {
		final PlmParameter s = newParam("SubjectivityParameter", SIMPLE);
		assertEquals(VALUATION_OK, s.setAuthorizedValues(ctx, list(authorized)));
		assertEquals(VALUATION_OK, s.valuate(ctx, value));
		return s;
	}

	// ---------------------------------------------------------------- main cases

	@Test
	void roleUniqueUnderItsAggregator() throws Exception {
		final String p1 = part();
		final PlmParameter x = aggregate(p1, "", "RealParameter", SIMPLE);
		final PlmParameter y = aggregate(p1, "", "RealParameter", SIMPLE);
		y.setRole(ctx, "Mass");
		assertTrue(message(() -> x.setRole(ctx, "Mass")).endsWith(NOT_UNIQUE));
		assertEquals("", attr(x, "PlmParamRole"));
		x.setRole(ctx, "Volume");
		assertEquals("Volume", attr(x, "PlmParamRole"));
		assertTrue(message(() -> x.setRole(ctx, "Density")).endsWith(ONLY_ONCE));
		assertEquals("Volume", x.getRole(ctx));
		final PlmParameter z = newParam("RealParameter", SIMPLE);
		assertTrue(message(() -> z.setRole(ctx, "Mass")).endsWith(NOT_AGGR));
	}

	@Test
	void objectiveTargetWithProbability() throws Exception {
		final PlmParameter x = newParam("RealParameter", SIMPLE);
		x.valuate(ctx, 3.0);
		x.setObjectiveExtension(ctx);
		assertTrue(interfaces(x).contains("ParameterObjective"));
		assertTrue(x.isObjective(ctx));
		x.setObjectiveType(ctx, "Target");
		assertEquals("Target", attr(x, "ObjectiveType"));
		assertEquals("TRUE", attr(x, "ValueSet"));
		assertFalse(x.supportsFeature(ctx, PlmParameterFeature.AUTH_VALUES));
		// nothing stored yet
		assertNull(x.getConfidenceLevel(ctx));
		assertNull(x.getObjectiveProbabilityUnit(ctx));
		x.setObjectiveProbability(ctx, 0.9, unit("%"));
		assertEquals("0.9 PERCENTAGE", attr(x, "ObjectiveProbability"));
		assertEquals(0.9, x.getObjectiveProbability(ctx).realValue(), 1e-12);
		assertEquals("%", x.getObjectiveProbabilityUnit(ctx).getSymbol());
		assertEquals("0", setRange(x, "ObjectiveProbability", "0.9"));
	}

	@Test
	void formattedStringValuesWithinFormatAndRange() throws Exception {
		final PlmParameter h = newParam("HEXFormattedStringParameter", PLMParm_ValuationType.NONE);
		assertEquals(String.valueOf(SIMPLE.ordinal()), attr(h, "PlmParamValuationType"));
		assertEquals("#([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})", attr(h, "FormatPattern"));
		assertEquals(VALUATION_OK, h.setFormattedValues(ctx, "#102030", "#000000", "#FFFFFF", null));
		assertEquals("#000000", attr(h, "FormmattedStringMinValue"));
		assertEquals("#FFFFFF", attr(h, "FormmattedStringMaxValue"));
		assertEquals("#102030", attr(h, "StringParameterValue"));
		assertEquals("TRUE", attr(h, "ValueSet"));
		assertEquals(OUT_OF_RANGE, h.setMin(ctx, "#202020"));
		assertEquals("#000000", h.getMin(ctx));
	}

	@Test
	void subjectiveListRemapsTheValue() throws Exception {
		final PlmParameter s = subjective("L4", "L1", "L2", "L3", "L4", "L5");
		assertEquals(VALUATION_OK, s.setAuthorizedValues(ctx, list("a", "b", "c")));
		assertEquals("c", attr(s, "StringParameterValue"));
		assertEquals("a\u0007b\u0007c", attr(s, "StringMultiValue"));
		final PlmParameter s1 = subjective("d", "a", "b", "c", "d", "e");
		final PlmParameter s2 = subjective("y", "x", "y", "z");
		assertEquals(1, s1.compareTo(ctx, s2));
		assertEquals(-1, s2.compareTo(ctx, s1));
		assertEquals("0", checkSubjectivity(s.getId(ctx), 3));
	}

	@Test
	void checkAndCompareValues() throws Exception {
		final PlmParameter x = newParam("RealParameter", SIMPLE);
		assertEquals(VALUATION_OK, x.valuate(ctx, 12.0));
		setAttr(x, "RealMinValue", "0");
		setAttr(x, "RealMaxValue", "10");
		setAttr(x, "MinRangeProperty", "1");
		setAttr(x, "MaxRangeProperty", "1");
		assertEquals(MSG_MAX, svc.checkParameterValues(ctx, x));
		assertEquals(MSG_MAX, assertThrows(PLMParameterException.class, () -> svc.checkValues(ctx, x)).getMessage());
		final PlmParameter a = newParam("RealParameter", SIMPLE);
		final PlmParameter b = newParam("RealParameter", SIMPLE);
		a.valuate(ctx, 3.0);
		b.valuate(ctx, 3.0);
		assertTrue(svc.compareValue(ctx, a, b));
		b.valuate(ctx, 4.0);
		assertFalse(svc.compareValue(ctx, a, b));
	}

	@Test
	void formValidationMessages() throws Exception {
		assertEquals("<root><error>Incoherent precision: The precision has to be less than the tolerance</error><field>PrecisionMin</field></root>",
				PlmParameterPrivateServices.checkTolerancePrecision(ctx, "PrecisionMin", "-0.5", "0.2", "0.3", "", "1", ""));
		// a negative minimum is compared by its magnitude
		assertEquals("<root><error>Incoherent precision: The precision has to be less than the tolerance</error><field>PrecisionMin</field></root>",
				PlmParameterPrivateServices.checkTolerancePrecision(ctx, "PrecisionMin", "-0.5", "0.2", "-0.3", "", "1", ""));
		assertEquals("", PlmParameterPrivateServices.checkTolerancePrecision(ctx, "ToleranceMin", "-0.5", "0.5", "0.01", "0.02", "1", ""));
		final String saved = EnoviaResourceBundle.getProperty(ctx, BAD_CHARS);
		try {
			StandInDatabase.setSystemProperty(BAD_CHARS, "# \\@");
			final PlmParameter bad = (PlmParameter) svc.createNewPLMParam(ctx, "A#B@C" + UUID.randomUUID(), type("RealParameter"), SIMPLE);
			assertEquals(" # @", PlmParameterPrivateServices.checkName(ctx, bad.getId(ctx)));
			assertEquals("", PlmParameterPrivateServices.checkName(ctx, newParam("RealParameter", SIMPLE).getId(ctx)));
		} finally {
			StandInDatabase.setSystemProperty(BAD_CHARS, saved);
		}
	}

	@Test
	void unitConversionsAndPreferredUnits() throws Exception {
		assertEquals(25.0, svc.convertToUnit(ctx, unit("mm"), 0.025));
		assertEquals(0.025, svc.convertToMKS(ctx, unit("mm"), 25));
		assertEquals(0.025, svc.convertToUnit(ctx, null, 0.025));
		try {
			PlmParameterPrivateServices.setPreference(ctx, "preference_DisplayUnits", "MASSParameter:g,LENGTHParameter:mm");
			assertEquals("mm", PlmParameterPrivateServices.getPreferredUnit(ctx, "LENGTHParameter").getSymbol());
			assertEquals("s", PlmParameterPrivateServices.getPreferredUnit(ctx, "TIMEParameter").getSymbol());
			assertNull(PlmParameterPrivateServices.getPreferredUnit(ctx, "RealParameter"));
		} finally {
			PlmParameterPrivateServices.setPreference(ctx, "preference_DisplayUnits", "");
		}
		assertEquals(Arrays.asList("s", "min", "h"), symbols(PlmParameterMagnitudeServices.getUnits(KweInterfacesServices.getKweDictionary().findMagnitude(ctx, "TIME"))));
		assertEquals(1e-9, PlmParameterMagnitudeServices.getEpsilon(ctx, type("RealParameter")));
	}

	@Test
	void uiLookupsOfDimensionsUnitsStatesAndBooleans() throws Exception {
		PlmParameterPrivateServices.setPreference(ctx, "preference_DimensionsList", "");
		PlmParameterPrivateServices.setPreference(ctx, "preference_DisplayUnits", "");
		assertEquals(Arrays.asList("ANGLEParameter", "BooleanParameter", "IntegerParameter", "LENGTHParameter", "MASSParameter", "RatioParameter",
				"RealParameter", "StringParameter", "TIMEParameter"), PlmParameterPrivateServices.getAllDimensions(ctx).toList());
		assertEquals(Arrays.asList("ANGLEParameter", "BooleanParameter", "CMYKFormattedStringParameter", "HEXFormattedStringParameter", "IntegerParameter",
				"LENGTHParameter", "MASSParameter", "RGBFormattedStringParameter", "RatioParameter", "RealParameter", "StringParameter",
				"SubjectivityParameter", "TIMEParameter"), PlmParameterMagnitudeServices.getAllDimensions(ctx, true));
		assertEquals(Arrays.asList("RealParameter", "IntegerParameter", "StringParameter", "BooleanParameter", "LENGTHParameter", "MASSParameter",
				"TIMEParameter", "ANGLEParameter"), PlmParameterPrivateServices.getDefaultMagnitudes(ctx).toList());
		final Map<String, IKweUnit> units = PlmParameterPrivateServices.getAllMagnitudesWithDisplayUnit(ctx);
		assertEquals(Arrays.asList("ANGLEParameter", "LENGTHParameter", "MASSParameter", "RatioParameter", "TIMEParameter"), new ArrayList<String>(units.keySet()));
		assertEquals("m", units.get("LENGTHParameter").getSymbol());
		assertTrue(PlmParameterPrivateServices.isPLMNewParameterAvailable(ctx));
		final PlmParameter x = newParam("RealParameter", SIMPLE);
		assertEquals("In Work", PlmParameterModelJPOServices.getCurrentState(ctx, x));
		StandInDatabase.setCurrentState(x.getId(ctx), "Released");
		assertEquals("Released", PlmParameterModelJPOServices.getCurrentState(ctx, x));
		assertEquals("True", PlmParameterUtil.getBooleanNLS(ctx, "True"));
		assertNull(PlmParameterUtil.getBooleanNLS(ctx, "yes"));
	}

	// ---------------------------------------------------------------- rules, branches, error paths

	@Test
	void roleValidationBranches() throws Exception {
		final String p1 = part();
		final PlmParameter y = aggregate(p1, "", "RealParameter", SIMPLE);
		y.setRole(ctx, "Mass");
		final PlmParameter z = newParam("RealParameter", SIMPLE);
		assertEquals("", svc.isRoleValid(ctx, z, "", ""));
		assertEquals(NOT_UNIQUE, svc.isRoleValid(ctx, z, "Mass", p1));
		assertEquals("", svc.isRoleValid(ctx, z, "Volume", p1));
		assertEquals("Current object is not a PLM Parameter", message(() -> svc.isRoleValid(ctx, new DomainObject(p1), "Mass", "")));
		y.setRole(ctx, "");
		y.setRole(ctx, null);
		assertEquals("Mass", attr(y, "PlmParamRole"));
	}

	@Test
	void objectiveTriggerKeepsRatioWithinZeroAndOne() throws Exception {
		final PlmParameter x = newParam("RealParameter", SIMPLE);
		assertEquals(PROBABILITY + " " + SUBUNITARY, message(() -> setRange(x, "ObjectiveProbability", "150 %")));
		assertEquals(CONFIDENCE + " " + SUBUNITARY, message(() -> setRange(x, "ConfidenceLevel", "-0.1")));
		assertEquals(CONFIDENCE + " " + SUBUNITARY, message(() -> setRange(x, "ConfidenceLevel", "50 RATIO")));
		assertEquals("0", setRange(x, "ObjectiveProbability", "100 PERCENTAGE"));
		assertEquals("0", setRange(x, "ConfidenceLevel", "1"));
		assertEquals("0", setRange(x, "ConfidenceLevel", "high"));
	}

	@Test
	void objectiveExtensionAndTypeRules() throws Exception {
		for (String dimension : new String[] { "BooleanParameter", "StringParameter" }) {
			final PlmParameter p = newParam(dimension, SIMPLE);
			p.setObjectiveExtension(ctx);
			assertFalse(interfaces(p).contains("ParameterObjective"));
			assertFalse(p.isObjective(ctx));
		}
		final PlmParameter x = newParam("RealParameter", SIMPLE);
		x.valuate(ctx, 3.0);
		x.setObjectiveExtension(ctx);
		x.setObjectiveExtension(ctx);
		assertEquals(1, interfaces(x).stream().filter("ParameterObjective"::equals).count());
		x.setObjectiveType(ctx, "Minimize");
		assertEquals("FALSE", attr(x, "ValueSet"));
		assertTrue(x.supportsFeature(ctx, PlmParameterFeature.AUTH_VALUES));
		x.setObjectiveType(ctx, "");
		assertEquals("Minimize", x.getObjectiveType(ctx));
		x.setConfidenceLevel(ctx, 0.95, unit("ratio"));
		assertEquals("0.95 RATIO", attr(x, "ConfidenceLevel"));
		assertEquals("ratio", x.getConfidenceLevelUnit(ctx).getSymbol());
		final long stamp = StandInDatabase.getUpdateStamp(x.getId(ctx));
		x.unsetObjectiveExtension(ctx);
		assertFalse(interfaces(x).contains("ParameterObjective"));
		assertTrue(StandInDatabase.getUpdateStamp(x.getId(ctx)) > stamp);
	}

	@Test
	void formattedStringStatusesByFormat() throws Exception {
		final PlmParameter h = newParam("HEXFormattedStringParameter", SIMPLE);
		assertEquals(VALUATION_OK, h.setFormattedValues(ctx, "#0a0b0c", "#000000", "#FFFFFF", list("#0a0b0c", "#FFFFFF")));
		assertEquals("#0a0b0c\u0007#FFFFFF", attr(h, "StringMultiValue"));
		assertEquals(BAD_STRING_FORMAT, h.setFormattedValues(ctx, "12345", "", "", null));
		assertEquals(BAD_STRING_FORMAT, h.setFormattedValues(ctx, "#102030", "#GG0000", "", null));
		assertEquals(INVALID_RANGE, h.setFormattedValues(ctx, "#102030", "#FFFFFF", "#000000", null));
		assertEquals(OUT_OF_RANGE, h.setFormattedValues(ctx, "#090000", "#0A0000", "", null));
		assertEquals(UNAUTHORIZED, h.setFormattedValues(ctx, "#102030", "", "", list("#000001")));
		assertEquals(AUTH_DUPLICATES, h.setFormattedValues(ctx, "#102030", "", "", list("#102030", "#000001", "#102030")));
		assertEquals("#0a0b0c", attr(h, "StringParameterValue"));
		assertEquals(OUT_OF_RANGE, h.setMax(ctx, "#050000"));
		assertEquals("#FFFFFF", h.getMax(ctx));
		assertEquals(BAD_STRING_FORMAT, h.valuate(ctx, "red"));
		assertEquals(BAD_STRING_FORMAT, h.setAuthorizedValues(ctx, list("#0a0b0c", "")));
		assertEquals(BAD_STRING_FORMAT, h.setAuthorizedValues(ctx, list("#0a0b0c", "#12")));
		final PlmParameter rgb = newParam("RGBFormattedStringParameter", SIMPLE);
		assertEquals(VALUATION_OK, rgb.setFormattedValues(ctx, "100, 20, 30", "20,0,0", "255,255,255", null));
		assertEquals(OUT_OF_RANGE, rgb.setMin(ctx, "0,30,0"));
		assertEquals(BAD_STRING_FORMAT, rgb.valuate(ctx, "10,20"));
		final PlmParameter cmyk = newParam("CMYKFormattedStringParameter", SIMPLE);
		assertEquals(INVALID_RANGE, cmyk.setFormattedValues(ctx, "0.5,0.5,0.5,0.5", "1,0,0,0", "0.5,1,1,1", null));
		assertEquals(OUT_OF_RANGE, cmyk.setFormattedValues(ctx, "0.5,0.5,0.5,0.5", "0.75,0,0,0", "", null));
		assertEquals(VALUATION_OK, cmyk.setFormattedValues(ctx, "0.5,0.5,0.5,0.5", "0.25,0,0,0", "1,1,1,1", null));
		final PlmParameter text = newParam("StringParameter", SIMPLE);
		assertThrows(PLMParamUnsupportedException.class, () -> text.setFormattedValues(ctx, "#102030", "", "", null));
		assertThrows(PLMParamUnsupportedException.class, () -> text.getMin(ctx));
	}

	@Test
	void subjectivityCountIsThreeFiveOrSeven() throws Exception {
		final PlmParameter s = newParam("SubjectivityParameter", SIMPLE);
		final String sid = s.getId(ctx);
		for (int n = 3; n <= 4; n++) {
			final String[] values = new String[n];
			for (int i = 0; i < n; i++)
				values[i] = "v" + (i + 1);
			final String before = attr(s, "StringMultiValue");
			final boolean odd = n == 3;
			assertEquals(odd ? VALUATION_OK : BAD_AUTH_VALUES_SIZE, s.setAuthorizedValues(ctx, list(values)), "size " + n);
			assertEquals(odd ? String.join("\u0007", values) : before, attr(s, "StringMultiValue"));
			if (odd)
				assertEquals("0", checkSubjectivity(sid, n));
			else
				assertEquals(NB_VALUES, message(() -> checkSubjectivity(sid, values.length)));
		}
		assertEquals("0", checkSubjectivity(newParam("StringParameter", SIMPLE).getId(ctx), 4));
	}

	@Test
	void subjectiveValueReferenceAndOrdering() throws Exception {
		final PlmParameter s = subjective("b", "a", "b", "c");
		assertEquals(VALUATION_OK, s.setAuthorizedValues(ctx, list("v1", "v2", "v3", "v4", "v5")));
		assertEquals("v2", attr(s, "StringParameterValue"));
		s.unset(ctx);
		assertEquals("TRUE", attr(s, "ValueSet"));
		assertEquals("v2", s.getValue(ctx).asString());
		assertEquals(VALUATION_OK, s.setSubjectivityReference(ctx, "Cost"));
		assertEquals("Cost", attr(s, "SubjectivityReference"));
		assertEquals("Cost", s.getSubjectivityReference(ctx));
		assertEquals(0, subjective("c", "a", "b", "c", "d", "e").compareTo(ctx, subjective("y", "x", "y", "z")));
		final PlmParameter real = newParam("RealParameter", SIMPLE);
		assertThrows(PLMParamUnsupportedException.class, () -> real.setSubjectivityReference(ctx, "Cost"));
		assertThrows(PLMParamUnsupportedException.class, () -> s.compareTo(ctx, real));
	}

	private PlmParameter realWithRange(String value, String min, String minStatus, String max, String maxStatus) throws Exception {
		final PlmParameter x = newParam("RealParameter", SIMPLE);
		setAttr(x, "RealParameterValue", value);
		setAttr(x, "ValueSet", "TRUE");
		setAttr(x, "RealMinValue", min);
		setAttr(x, "MinRangeProperty", minStatus);
		setAttr(x, "RealMaxValue", max);
		setAttr(x, "MaxRangeProperty", maxStatus);
		return x;
	}

	@Test
	void checkParameterValuesGivesTheFirstError() throws Exception {
		assertEquals("", svc.checkParameterValues(ctx, newParam("BooleanParameter", SIMPLE)));
		assertEquals(MSG_MINMAX, svc.checkParameterValues(ctx, realWithRange("12", "10", "1", "0", "1")));
		assertEquals(MSG_MIN, svc.checkParameterValues(ctx, realWithRange("12", "15", "1", "0", "0")));
		assertEquals(MSG_MIN, svc.checkParameterValues(ctx, realWithRange("15", "15", "2", "0", "0")));
		final PlmParameter auth = realWithRange("3", "0", "1", "4", "1");
		setAttr(auth, "RealMultiValue", "3\u00075");
		assertEquals(MSG_RANGE, svc.checkParameterValues(ctx, auth));
		setAttr(auth, "RealMaxValue", "10");
		setAttr(auth, "RealParameterValue", "4");
		assertEquals(MSG_MULTI, svc.checkParameterValues(ctx, auth));
		setAttr(auth, "RealMultiValue", "5\u00075\u00074");
		assertEquals(MSG_DUPLICATE, svc.checkParameterValues(ctx, auth));
		setAttr(auth, "ValueSet", "FALSE");
		assertEquals(MSG_AUTH, svc.checkParameterValues(ctx, auth));
		final PlmParameter multi = newParam("RealParameter", MULTI);
		setAttr(multi, "RealMultiValue", "1\u000720");
		setAttr(multi, "ValueSet", "TRUE");
		setAttr(multi, "RealMaxValue", "10");
		setAttr(multi, "MaxRangeProperty", "1");
		assertEquals(MSG_RANGE, svc.checkParameterValues(ctx, multi));
		final PlmParameter hex = newParam("HEXFormattedStringParameter", SIMPLE);
		setAttr(hex, "StringParameterValue", "#1020");
		setAttr(hex, "ValueSet", "TRUE");
		assertEquals(MSG_FORMAT, svc.checkParameterValues(ctx, hex));
		assertEquals("", svc.checkParameterValues(ctx, newParam("HEXFormattedStringParameter", SIMPLE)));
		svc.checkValues(ctx, realWithRange("5", "0", "1", "10", "1"));
	}

	@Test
	void compareValueRules() throws Exception {
		final PlmParameter real = newParam("RealParameter", SIMPLE);
		final PlmParameter integer = newParam("IntegerParameter", SIMPLE);
		assertTrue(svc.compareValue(ctx, real, newParam("RealParameter", SIMPLE)));
		real.valuate(ctx, 3);
		integer.valuate(ctx, 3);
		assertFalse(svc.compareValue(ctx, real, integer));
		assertFalse(svc.compareValue(ctx, real, newParam("RealParameter", SIMPLE)));
		assertFalse(svc.compareValue(ctx, real, newParam("RealParameter", MULTI)));
		assertTrue(svc.compareValue(ctx, newParam("RealParameter", PLMParm_ValuationType.NONE), newParam("RealParameter", PLMParm_ValuationType.NONE)));
		final PlmParameter m1 = newParam("RealParameter", MULTI);
		final PlmParameter m2 = newParam("RealParameter", MULTI);
		m1.setMultiValues(ctx, new ArrayList<String>(Arrays.asList("1", "2")));
		m2.setMultiValues(ctx, new ArrayList<String>(Arrays.asList("1", "2")));
		assertTrue(svc.compareValue(ctx, m1, m2));
		m2.setMultiValues(ctx, new ArrayList<String>(Arrays.asList("2", "1")));
		assertFalse(svc.compareValue(ctx, m1, m2));
	}

	@Test
	void tolerancePrecisionAndNameChecks() throws Exception {
		final String xml = "<root><error>%s</error><field>%s</field></root>";
		final String noValue = "Incoherent tolerance and precision: Setting a value is mandatory when setting tolerance and precision";
		final String overValue = "Incoherent tolerance and precision: They have to be less than the value";
		assertEquals(String.format(xml, "Incoherent tolerance: The tolerance has to be greater than the precision", "ToleranceMax"),
				PlmParameterPrivateServices.checkTolerancePrecision(ctx, "ToleranceMax", "", "0.015", "0.01", "-0.02", "1", ""));
		assertEquals("", PlmParameterPrivateServices.checkTolerancePrecision(ctx, "ToleranceMax", "", "0.03", "0.01", "-0.02", "1", "mm"));
		assertEquals(String.format(xml, noValue, "PrecisionMax"), PlmParameterPrivateServices.checkTolerancePrecision(ctx, "PrecisionMax", "", "", "", "0.5", "", ""));
		assertEquals(String.format(xml, noValue, "ToleranceMax"), PlmParameterPrivateServices.checkTolerancePrecision(ctx, "ToleranceMax", "", "0.5", "", "", "", ""));
		assertEquals(String.format(xml, overValue, "PrecisionMax"), PlmParameterPrivateServices.checkTolerancePrecision(ctx, "PrecisionMax", "", "", "", "0.5", "0.3", "mm"));
		assertEquals(String.format(xml, overValue, "ToleranceMin"), PlmParameterPrivateServices.checkTolerancePrecision(ctx, "ToleranceMin", "0.5", "", "", "", "0.3", ""));
		assertEquals("", PlmParameterPrivateServices.checkTolerancePrecision(ctx, "PrecisionMax", "", "", "", "0.5", "-0.6", ""));
		assertEquals("", PlmParameterPrivateServices.checkTolerancePrecision(ctx, "Other", "", "", "", "0.5", "", ""));
		assertThrows(NumberFormatException.class, () -> PlmParameterPrivateServices.checkTolerancePrecision(ctx, "PrecisionMax", "", "", "", "abc", "1", ""));
		final String saved = EnoviaResourceBundle.getProperty(ctx, BAD_CHARS);
		try {
			StandInDatabase.setSystemProperty(BAD_CHARS, "\\# \\\\ abc");
			final PlmParameter p = (PlmParameter) svc.createNewPLMParam(ctx, "abc#\\" + UUID.randomUUID(), type("RealParameter"), SIMPLE);
			assertEquals(" # \\\\", PlmParameterPrivateServices.checkName(ctx, p.getId(ctx)));
		} finally {
			StandInDatabase.setSystemProperty(BAD_CHARS, saved);
		}
	}

	@Test
	void unitConversionRoundsToNineDecimals() throws Exception {
		assertEquals(1.0000000004, svc.convertToMKS(ctx, null, 1.0000000004));
		assertEquals(0.000000001, PlmParameterPrivateServices.roundValue(ctx, 0.0000000005));
	}

	@Test
	void preferredUnitAndMagnitudeUnits() throws Exception {
		final String pref = "preference_DisplayUnits";
		try {
			PlmParameterPrivateServices.setPreference(ctx, pref, "LENGTH:mm,MASSParameter:mm,TIMEParameter,TIMEParameter:min,TIMEParameter:h");
			assertEquals("m", PlmParameterPrivateServices.getPreferredUnit(ctx, "LENGTHParameter").getSymbol());
			assertEquals("kg", PlmParameterPrivateServices.getPreferredUnit(ctx, "MASSParameter").getSymbol());
			assertEquals("min", PlmParameterMagnitudeServices.getPreferredUnit(ctx, type("TIMEParameter")).getSymbol());
			assertNull(PlmParameterPrivateServices.getPreference(new Context("other-user", "vplm"), pref));
			PlmParameterPrivateServices.setPreference(ctx, pref, "LENGTHParameter:mm");
			assertEquals("mm", PlmParameterPrivateServices.getAllMagnitudesWithDisplayUnit(ctx).get("LENGTHParameter").getSymbol());
			assertEquals("kg", PlmParameterPrivateServices.getAllMagnitudesWithDisplayUnit(ctx).get("MASSParameter").getSymbol());
		} finally {
			PlmParameterPrivateServices.setPreference(ctx, pref, "");
		}
		for (String simple : new String[] { "BooleanParameter", "IntegerParameter", "StringParameter", "FooParameter", null })
			assertNull(PlmParameterPrivateServices.getPreferredUnit(ctx, simple));
		assertEquals(Arrays.asList("m", "mm", "cm", "in"), symbols(PlmParameterMagnitudeServices.getRelatedUnits(ctx, type("LENGTHParameter")).toArray(new IKweUnit[0])));
		assertTrue(PlmParameterMagnitudeServices.getRelatedUnits(ctx, type("RealParameter")).isEmpty());
		assertEquals("kg", PlmParameterMagnitudeServices.getMKSUnit(ctx, type("MASSParameter")).getSymbol());
		assertNull(PlmParameterMagnitudeServices.getMKSUnit(ctx, type("RealParameter")));
		assertEquals(0, PlmParameterMagnitudeServices.getUnits(null).length);
	}

	@Test
	void uiLookupsFromPreferencesAndStates() throws Exception {
		try {
			PlmParameterPrivateServices.setPreference(ctx, "preference_DimensionsList", "LENGTHParameter;;MASSParameter;;");
			assertEquals(Arrays.asList("LENGTHParameter", "", "MASSParameter"), PlmParameterPrivateServices.getDefaultMagnitudes(ctx).toList());
		} finally {
			PlmParameterPrivateServices.setPreference(ctx, "preference_DimensionsList", "");
		}
		assertEquals(PlmParameterPrivateServices.getAllDimensions(ctx).toList(), PlmParameterMagnitudeServices.getAllDimensions(ctx, false));
		assertEquals("Draft", PlmParameterModelJPOServices.getCurrentState(ctx, new DomainObject(part())));
		final String req = createObject("Requirement", "Req-" + UUID.randomUUID());
		StandInDatabase.setCurrentState(req, "Frozen");
		assertEquals("Frozen", PlmParameterModelJPOServices.getCurrentState(ctx, new DomainObject(req)));
	}

	private static List<String> symbols(IKweUnit[] units) {
		final List<String> result = new ArrayList<String>();
		for (IKweUnit u : units)
			result.add(u.getSymbol());
		return result;
	}
}
