/*
 * Valuates parameters and checks both the valuation status each call returns and the attribute
 * strings it stores. Values are stored in MKS units, and the ...ForDisplay calls convert through
 * the display unit in both directions. Ranges, authorized values, tolerance and precision are each
 * checked against the current value and against each other before anything is written. The update
 * stamp of StandInDatabase shows whether a refused call wrote anything, and the transaction state
 * of ctx shows whether a call cleaned up after itself.
 */
import static com.lanvebex.parameter_interfaces.IPlmParameter.PLMParm_ValuationType.MULTI;
import static com.lanvebex.parameter_interfaces.IPlmParameter.PLMParm_ValuationType.NONE;
import static com.lanvebex.parameter_interfaces.IPlmParameter.PLMParm_ValuationType.SIMPLE;
import static com.lanvebex.parameter_interfaces.PLMParm_RangeStatus.EXCLUSIVE;
import static com.lanvebex.parameter_interfaces.PLMParm_RangeStatus.INCLUSIVE;
import static com.lanvebex.parameter_interfaces.PLMParm_RangeStatus.UNDEFINED;
import static com.lanvebex.parameter_interfaces.PLMParm_ValuationStatus.AUTH_DUPLICATES;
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
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.parameter_interfaces.PLMParamUnsupportedException;
import com.lanvebex.parameter_interfaces.PLMParameterException;
import com.lanvebex.parameter_interfaces.ParameterInterfacesServices;
import com.lanvebex.parameter_modeler.PlmParameter;
import com.lanvebex.parameter_modeler.PlmParameterProxy.PlmParameterFeature;
import com.lanvebex.parameter_modeler.PlmParameterUtil;
import com.matrixone.apps.domain.DomainObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.StandInDatabase;
import matrix.util.StringList;

import org.junit.jupiter.api.Test;

/**
 * Values, multi-values, authorized values, range, tolerance and precision, and metadata
 * of parameter objects.
 */
class ParameterValuesTest extends PlmTestBase {

	/**
	 * Returns the stored attribute as a raw string, so tests see the exact text written, such as
	 * "3" or "3.0".
	 */
	private String attr(PlmParameter p, String name) throws Exception {
		return info(p.getId(ctx), "attribute[" + name + "]");
	}

	private List<String> multi(PlmParameter p, String name) throws Exception {
		return values(p.getId(ctx), "attribute[" + name + "]");
	}

	/**
	 * Tests compare the update stamp before and after a call to prove whether it wrote anything.
	 * It advances once per write.
	 */
	private long stamp(PlmParameter p) throws Exception {
		return StandInDatabase.getUpdateStamp(p.getId(ctx));
	}

	/**
	 * Fetches the parameter again by id through ParameterInterfacesServices, so the read is done
	 * by the returned object and not by the one that did the write.
	 */
	private PlmParameter byId(PlmParameter p) throws Exception {
		return (PlmParameter) ParameterInterfacesServices.getParameterById(ctx, p.getId(ctx));
	}

	private IKweValue real(double v) {
		return KweInterfacesServices.getKweValueFactory().createReal(ctx, v);
	}

	private IKweList reals(double... v) {
		// KWE lists are indexed from 1, hence InsertItem(i + 1).
		IKweList list = (IKweList) type("List").createValue(ctx, null).instanceValue();
		for (int i = 0; i < v.length; i++) list.InsertItem(i + 1, real(v[i]));
		return list;
	}

	private static ArrayList<String> strings(String... v) {
		return new ArrayList<String>(Arrays.asList(v));
	}

	private static List<Double> doubles(IKweList list) {
		List<Double> result = new ArrayList<Double>();
		// Reads items 1 through GetSize, matching the 1-based list indexing.
		for (int i = 1; i <= list.GetSize(); i++) result.add(list.GetItem(i).realValue());
		return result;
	}

	// ---------------------------------------------------------------- main cases

	@Test
	void simpleValueStoredInMKSAndReadInDisplayUnit() throws Exception {
		PlmParameter x = byId(newParam("LENGTHParameter", SIMPLE));
		x.setDisplayUnit(ctx, unit("mm"));
		// 25 mm is stored as 0.025 in metres, and ValueSet becomes TRUE.
		assertEquals(VALUATION_OK, x.valuateForDisplay(ctx, 25.0));
		assertEquals("0.025", attr(x, "LENGTHParameterValue"));
		assertEquals("TRUE", attr(x, "ValueSet"));
		PlmParameter again = byId(x);
		// After reloading, getValue gives metres and getValueForDisplay gives mm.
		assertEquals(0.025, again.getValue(ctx).realValue());
		assertEquals(25.0, again.getValueForDisplay(ctx).realValue());
	}

	@Test
	void multiValuesWithinRangeAreStoredAndReadBack() throws Exception {
		PlmParameter y = byId(newParam("IntegerParameter", MULTI));
		assertEquals(VALUATION_OK, y.setRange(ctx, 0, INCLUSIVE, 10, INCLUSIVE));
		// 1, 5 and 7 lie within 0..10 inclusive and are stored as integer strings in
		// IntegerMultiValue.
		assertEquals(VALUATION_OK, y.setMultiValues(ctx, strings("1", "5", "7")));
		assertEquals(List.of("1", "5", "7"), multi(y, "IntegerMultiValue"));
		assertEquals("TRUE", attr(y, "ValueSet"));
		assertEquals(List.of(1.0, 5.0, 7.0), doubles(byId(y).getMultiValues(ctx)));
	}

	@Test
	void authorizedValuesAreStoredAndChecked() throws Exception {
		PlmParameter x = byId(newParam("RealParameter", SIMPLE));
		x.setRange(ctx, 0, INCLUSIVE, 10, INCLUSIVE);
		// The value is set before the list, because a list that leaves out the current value is
		// refused as UNAUTHORIZED.
		x.valuate(ctx, 2.0);
		assertEquals(VALUATION_OK, x.setAuthorizedValues(ctx, strings("1", "2", "3")));
		assertEquals(List.of("1", "2", "3"), multi(x, "RealMultiValue"));
		assertEquals(List.of(1.0, 2.0, 3.0), doubles(x.getAuthorizedValues(ctx)));
		assertTrue(x.isAuthorizedValue(ctx, "3"));
		assertFalse(x.isAuthorizedValue(ctx, "2.5"));
	}

	@Test
	void rangeIsStoredWithTheStatusOfEachBound() throws Exception {
		PlmParameter x = byId(newParam("IntegerParameter", SIMPLE));
		x.valuate(ctx, 5);
		// The statuses are stored as 1 for inclusive and 2 for exclusive. The exclusive max
		// rejects 10, while the inclusive min accepts 0.
		assertEquals(VALUATION_OK, x.setRange(ctx, 0, INCLUSIVE, 10, EXCLUSIVE));
		assertEquals("0", attr(x, "IntegerMinValue"));
		assertEquals("10", attr(x, "IntegerMaxValue"));
		assertEquals("1", attr(x, "MinRangeProperty"));
		assertEquals("2", attr(x, "MaxRangeProperty"));
		assertEquals(EXCLUSIVE, x.getMaxStatus(ctx));
		assertTrue(x.isWithinRange(ctx, 0));
		assertFalse(x.isWithinRange(ctx, 10));
	}

	@Test
	void toleranceAndPrecisionSetInDisplayUnit() throws Exception {
		PlmParameter x = byId(newParam("LENGTHParameter", SIMPLE));
		x.setDisplayUnit(ctx, unit("mm"));
		x.valuate(ctx, 0.1);
		// With true, 5 is a percentage, stored as the fraction 0.05 in both bounds with
		// ToleranceSet 1, and read back as 5.
		assertEquals(VALUATION_OK, x.setToleranceForDisplay(ctx, 5, true));
		assertEquals("0.05", attr(x, "PlmParamToleranceMin"));
		assertEquals("0.05", attr(x, "PlmParamToleranceMax"));
		assertEquals("1", attr(x, "PlmParamToleranceSet"));
		assertEquals(5.0, x.getToleranceMinForDisplay(ctx), 1e-12);
		// With false, 4 is an amount in mm, stored as 0.004 m with PrecisionSet 2. One call sets
		// both precision bounds, since the max also reads 4.
		assertEquals(VALUATION_OK, x.setPrecisionForDisplay(ctx, 4, false));
		assertEquals("0.004", attr(x, "PlmParamPrecisionMin"));
		assertEquals("2", attr(x, "PlmParamPrecisionSet"));
		assertEquals(4.0, x.getPrecisionMaxForDisplay(ctx), 1e-12);
	}

	@Test
	void rangeValueAndAuthorizedValuesTogether() throws Exception {
		PlmParameter x = byId(newParam("RealParameter", SIMPLE));
		// One call writes the range, value and authorized list. RealParameter has no display unit,
		// so numbers are stored as given, and no transaction is left open.
		assertEquals(VALUATION_OK, x.setValuesForDisplay(ctx, real(3), 0, INCLUSIVE, 10, INCLUSIVE, reals(1, 3, 5)));
		assertEquals("0.0", attr(x, "RealMinValue"));
		assertEquals("10.0", attr(x, "RealMaxValue"));
		assertEquals("1", attr(x, "MinRangeProperty"));
		assertEquals("1", attr(x, "MaxRangeProperty"));
		assertEquals("3.0", attr(x, "RealParameterValue"));
		assertEquals("TRUE", attr(x, "ValueSet"));
		assertEquals(List.of("1.0", "3.0", "5.0"), multi(x, "RealMultiValue"));
		assertFalse(ctx.isTransactionActive());
	}

	@Test
	void metadataIsReadAndWritten() throws Exception {
		PlmParameter x = byId(newParam("LENGTHParameter", SIMPLE));
		assertEquals("LENGTHParameter", x.getDimension(ctx).getName());
		assertEquals(SIMPLE, x.getValuationType(ctx));
		// A new LENGTH parameter reads the type LENGTH and the display unit m until a unit is set.
		assertEquals("LENGTH", x.getParameterType(ctx));
		assertEquals("m", x.getDisplayUnit(ctx).getSymbol());
		x.setDisplayUnit(ctx, unit("mm"));
		assertEquals("mm", attr(x, "PlmParamDisplayUnit"));
		x.setTitle(ctx, "Width");
		assertEquals("Width", byId(x).getTitle(ctx));
		x.setParameterPriority(ctx, "High");
		assertEquals("High", byId(x).getParameterPriority(ctx));
	}

	// ---------------------------------------------------------------- rules

	@Test
	void simpleValueTypeGatesBooleansAndUnset() throws Exception {
		PlmParameter length = newParam("LENGTHParameter", SIMPLE);
		// A LENGTH SIMPLE parameter refuses text and booleans, an integer one refuses 2.5, and a
		// MULTI one refuses single values and getValue. A refused call leaves the value attribute
		// empty.
		assertThrows(PLMParamUnsupportedException.class, () -> length.valuate(ctx, "abc"));
		assertThrows(PLMParamUnsupportedException.class, () -> length.valuate(ctx, true));
		PlmParameter integer = newParam("IntegerParameter", SIMPLE);
		assertThrows(PLMParamUnsupportedException.class, () -> integer.valuate(ctx, 2.5));
		PlmParameter multi = newParam("RealParameter", MULTI);
		assertThrows(PLMParamUnsupportedException.class, () -> multi.valuate(ctx, 1.0));
		assertThrows(PLMParamUnsupportedException.class, () -> multi.getValue(ctx));
		assertEquals("", attr(multi, "RealParameterValue"));

		PlmParameter real = newParam("RealParameter", SIMPLE);
		// An integer given to a real parameter is accepted and stored as "3", not "3.0".
		assertEquals(VALUATION_OK, real.valuate(ctx, 3));
		assertEquals("3", attr(real, "RealParameterValue"));
		assertEquals(3.0, real.getValue(ctx).realValue());
		real.setParameterValue(ctx, "7.5");
		assertEquals("7.5", byId(real).getParameterValue(ctx));
		// a refused value, or one that is not a number, is reported and not written
		real.setRange(ctx, 0, INCLUSIVE, 10, INCLUSIVE);
		// A value outside the range throws with the status name as its message, and text that is
		// not a number throws an unsupported exception. The stored 7.5 remains in both cases.
		assertEquals("OUT_OF_RANGE", assertThrows(PLMParameterException.class, () -> real.setParameterValue(ctx, "12")).getMessage());
		assertThrows(PLMParamUnsupportedException.class, () -> real.setParameterValue(ctx, "abc"));
		assertEquals("7.5", attr(real, "RealParameterValue"));
		// For a parameter without a unit, the input list is the value followed by an empty unit
		// string.
		assertEquals(List.of("7.5", ""), real.getParameterInputValuesWithUnit(ctx, PlmParameterUtil.VALUE_ATTRIBUTE));
		// unset clears ValueSet to FALSE but keeps the old value string. getValue then returns
		// null and the input list is empty, so ValueSet and not the value attribute tells whether
		// a value is set.
		real.unset(ctx);
		assertEquals("FALSE", attr(real, "ValueSet"));
		assertEquals("7.5", attr(real, "RealParameterValue"));
		assertNull(real.getValue(ctx));
		assertTrue(real.getParameterInputValuesWithUnit(ctx, PlmParameterUtil.VALUE_ATTRIBUTE).isEmpty());

		PlmParameter bool = newParam("BooleanParameter", MULTI);
		// A Boolean created as MULTI is forced to SIMPLE, and its values are stored as TRUE and
		// FALSE.
		assertEquals(SIMPLE, bool.getValuationType(ctx));
		assertEquals(VALUATION_OK, bool.valuate(ctx, true));
		assertEquals("TRUE", attr(bool, "BooleanParameterValue"));
		assertTrue(byId(bool).getValue(ctx).booleanValue());
		assertEquals(VALUATION_OK, bool.valuate(ctx, false));
		assertEquals("FALSE", attr(bool, "BooleanParameterValue"));
		assertFalse(byId(bool).getValue(ctx).booleanValue());
	}

	@Test
	void multiValuesInRangeAndEmptyListUnsets() throws Exception {
		PlmParameter y = newParam("IntegerParameter", MULTI);
		y.setRange(ctx, 0, INCLUSIVE, 10, INCLUSIVE);
		y.setMultiValues(ctx, strings("1", "5", "7"));
		// A list containing 12, outside 0..10, is refused and the old list is kept. Narrowing the
		// max to 6 is refused because 7 is stored.
		assertEquals(OUT_OF_RANGE, y.setMultiValues(ctx, strings("1", "12")));
		assertEquals(List.of("1", "5", "7"), multi(y, "IntegerMultiValue"));
		assertEquals(OUT_OF_RANGE, y.setRange(ctx, 0, INCLUSIVE, 6, INCLUSIVE));
		assertEquals("10", attr(y, "IntegerMaxValue"));
		// An empty list is accepted, clears the stored list and unsets the parameter.
		assertEquals(VALUATION_OK, y.setMultiValues(ctx, strings()));
		assertEquals("FALSE", attr(y, "ValueSet"));
		assertEquals(List.of(), multi(y, "IntegerMultiValue"));
		PlmParameter simple = newParam("RealParameter", SIMPLE);
		// A SIMPLE parameter refuses both multi-value calls.
		assertThrows(PLMParamUnsupportedException.class, () -> simple.setMultiValues(ctx, strings("1")));
		assertThrows(PLMParamUnsupportedException.class, () -> simple.getMultiValues(ctx));
	}

	@Test
	void rangeConsistencyAndBoundsWithinEpsilon() throws Exception {
		PlmParameter y = newParam("IntegerParameter", SIMPLE);
		// 5 to 5 with both ends exclusive is empty and refused, and nothing is written:
		// MinRangeProperty is still 0. Min above max is also refused, but 5 inclusive to 5
		// exclusive is accepted.
		assertEquals(INVALID_RANGE, y.setRange(ctx, 5, EXCLUSIVE, 5, EXCLUSIVE));
		assertEquals("0", attr(y, "MinRangeProperty"));
		assertEquals(INVALID_RANGE, y.setRange(ctx, 6, INCLUSIVE, 5, INCLUSIVE));
		assertEquals(VALUATION_OK, y.setRange(ctx, 5, INCLUSIVE, 5, EXCLUSIVE));
		// On an integer parameter, 7.9 is stored as 7 and -2.9 as -2, both truncated toward zero.
		// setMaxValue alone also marks that bound inclusive (1).
		assertEquals(VALUATION_OK, y.setMaxValue(ctx, 7.9));
		assertEquals("7", attr(y, "IntegerMaxValue"));
		assertEquals("1", attr(y, "MaxRangeProperty"));
		assertEquals(VALUATION_OK, y.setMinValue(ctx, -2.9));
		assertEquals("-2", attr(y, "IntegerMinValue"));

		PlmParameter empty = newParam("RealParameter", SIMPLE);
		// The bounds differ by only 5e-10 and count as equal. Both ends exclusive is refused as
		// empty, while an inclusive max is accepted, as with 5 and 5 above.
		assertEquals(INVALID_RANGE, empty.setRange(ctx, 1.0000000005, EXCLUSIVE, 1, EXCLUSIVE));
		assertEquals(VALUATION_OK, empty.setRange(ctx, 1.0000000005, EXCLUSIVE, 1, INCLUSIVE));

		PlmParameter x = newParam("RealParameter", SIMPLE);
		x.valuate(ctx, 2.0);
		x.setAuthorizedValues(ctx, strings("1", "2", "3"));
		// With value 2 and authorized values 1, 2, 3, the range must contain all of them, so a min
		// or max of 2.5 is refused. An exclusive max of 3.0000000005 counts as equal to 3 and
		// would exclude it, so it is refused too.
		assertEquals(OUT_OF_RANGE, x.setRange(ctx, 2.5, INCLUSIVE, 10, INCLUSIVE));
		assertEquals(OUT_OF_RANGE, x.setRange(ctx, 0, INCLUSIVE, 2.5, INCLUSIVE));
		assertEquals(OUT_OF_RANGE, x.setRange(ctx, 0, INCLUSIVE, 3.0000000005, EXCLUSIVE));
		// A refused range writes nothing, so the max status stays undefined.
		assertEquals("0", attr(x, "MaxRangeProperty"));
		// 2.9999999995 counts as 3, so the inclusive max keeps 3 inside, while 3.00001 is outside.
		assertEquals(VALUATION_OK, x.setRange(ctx, 0, INCLUSIVE, 2.9999999995, INCLUSIVE));
		assertTrue(x.isWithinRange(ctx, 3));
		assertFalse(x.isWithinRange(ctx, 3.00001));
		// A min of 2.5 alone is refused, because the value 2 lies below it.
		assertEquals(OUT_OF_RANGE, x.setMinValue(ctx, 2.5));

		// UNDEFINED statuses lift both bounds, so any value fits. The old bound strings are not
		// overwritten.
		assertEquals(VALUATION_OK, x.setRange(ctx, 7, UNDEFINED, 8, UNDEFINED));
		assertEquals("0", attr(x, "MinRangeProperty"));
		assertEquals("2.9999999995", attr(x, "RealMaxValue"));
		assertTrue(x.isWithinRange(ctx, 100));

		PlmParameter bool = newParam("BooleanParameter", SIMPLE);
		// A Boolean refuses a range, and a string refuses a min value.
		assertThrows(PLMParamUnsupportedException.class, () -> bool.setRange(ctx, 0, INCLUSIVE, 1, INCLUSIVE));
		PlmParameter string = newParam("StringParameter", SIMPLE);
		assertThrows(PLMParamUnsupportedException.class, () -> string.setMinValue(ctx, 0));
	}

	@Test
	void toleranceAndPrecisionChecks() throws Exception {
		PlmParameter x = newParam("RealParameter", SIMPLE);
		x.valuate(ctx, 10.0);
		// With value 10, a percentage tolerance of 1.5 is refused as OUT_OF_RANGE and an absolute
		// 12 as INVALID_RANGE. ToleranceSet stays 0.
		assertEquals(OUT_OF_RANGE, x.setToleranceMin(ctx, 1.5, true));
		assertEquals(INVALID_RANGE, x.setTolerance(ctx, 12, false));
		assertEquals("0", attr(x, "PlmParamToleranceSet"));

		assertEquals(VALUATION_OK, x.setPrecisionMin(ctx, -0.2, false));
		assertEquals(VALUATION_OK, x.setPrecisionMax(ctx, 0.1, false));
		// The tolerance is compared with the precision bounds. 0.15 is refused because the
		// precision min has magnitude 0.2, and 0.25 covers both bounds.
		assertEquals(INVALID_RANGE, x.setTolerance(ctx, 0.15, false));
		assertEquals("0", attr(x, "PlmParamToleranceSet"));
		assertEquals(VALUATION_OK, x.setTolerance(ctx, 0.25, false));
		assertEquals(0.25, x.getToleranceMax(ctx));
		// A precision max of 0.3 exceeds the 0.25 tolerance and is refused, keeping 0.1.
		assertEquals(INVALID_RANGE, x.setPrecisionMax(ctx, 0.3, false));
		assertEquals(0.1, x.getPrecisionMax(ctx));
		// a write that fails is reported
		ctx.start(false);
		// The write throws inside the caller's transaction, which the test aborts.
		assertThrows(Exception.class, () -> x.setToleranceMax(ctx, 0.3, false));
		ctx.abort();

		// unsetTolerance sets ToleranceSet to 0 but keeps the 0.25 string. Both getters then
		// return 0.
		x.unsetTolerance(ctx);
		assertEquals("0", attr(x, "PlmParamToleranceSet"));
		assertEquals("0.25", attr(x, "PlmParamToleranceMax"));
		assertEquals(0.0, x.getToleranceMax(ctx));
		assertEquals(0.0, x.getToleranceMaxForDisplay(ctx));

		// a stored percentage is turned into an amount of the value (5% of 10) before comparing
		PlmParameter y = newParam("RealParameter", SIMPLE);
		y.valuate(ctx, 10.0);
		y.setTolerance(ctx, 0.05, true);
		// 5% of 10 gives a tolerance of 0.5, so a precision of 0.6 is refused and 0.4 accepted.
		// Each of the two keeps its own percentage flag.
		assertEquals(INVALID_RANGE, y.setPrecision(ctx, 0.6, false));
		assertEquals(VALUATION_OK, y.setPrecision(ctx, 0.4, false));
		assertFalse(y.isPrecisionAPercentage(ctx));
		assertTrue(y.isToleranceAPercentage(ctx));

		PlmParameter integer = newParam("IntegerParameter", SIMPLE);
		// Integer parameters support neither tolerance nor precision.
		assertThrows(PLMParamUnsupportedException.class, () -> integer.setTolerance(ctx, 0.1, true));
		assertThrows(PLMParamUnsupportedException.class, () -> integer.getPrecisionMin(ctx));
	}

	@Test
	void toleranceModeSwitchRewritesTheOtherBound() throws Exception {
		PlmParameter x = newParam("LENGTHParameter", SIMPLE);
		x.setDisplayUnit(ctx, unit("mm"));
		x.valuate(ctx, 0.1);
		x.setToleranceForDisplay(ctx, 5, true);
		// The value 0.1 m has a 5% tolerance. Switching the min to an absolute 4 mm rewrites the
		// max from 5% to its amount, 0.005 m, so both bounds share the absolute mode 2, and the
		// max still reads 5 mm.
		assertEquals(VALUATION_OK, x.setToleranceMinForDisplay(ctx, 4, false));
		assertEquals("0.004", attr(x, "PlmParamToleranceMin"));
		assertEquals(0.005, Double.parseDouble(attr(x, "PlmParamToleranceMax")), 1e-12);
		assertEquals("2", attr(x, "PlmParamToleranceSet"));
		assertEquals(5.0, x.getToleranceMaxForDisplay(ctx), 1e-12);

		// Switching the max to 10% rewrites the min from 0.004 m to the fraction 0.004 / 0.1 =
		// 0.04, and the mode returns to 1. The min still reads 4 mm.
		assertEquals(VALUATION_OK, x.setToleranceMaxForDisplay(ctx, 10, true));
		assertEquals("1", attr(x, "PlmParamToleranceSet"));
		assertEquals(0.1, Double.parseDouble(attr(x, "PlmParamToleranceMax")), 1e-12);
		assertEquals(0.04, Double.parseDouble(attr(x, "PlmParamToleranceMin")), 1e-12);
		assertEquals(4.0, x.getToleranceMinForDisplay(ctx), 1e-9);

		// the first write refused: the other bound is not rewritten
		assertEquals(INVALID_RANGE, x.setToleranceMinForDisplay(ctx, 200, false));
		assertEquals("1", attr(x, "PlmParamToleranceSet"));
		assertEquals(0.04, Double.parseDouble(attr(x, "PlmParamToleranceMin")), 1e-12);
	}

	@Test
	void unitConversionAndDisplayUnits() throws Exception {
		PlmParameter x = newParam("LENGTHParameter", SIMPLE);
		x.setDisplayUnit(ctx, unit("kg"));
		x.setDisplayUnit(ctx, null);
		// After kg and then null, the stored unit is the LENGTH default m.
		assertEquals("m", attr(x, "PlmParamDisplayUnit"));
		x.setDisplayUnit(ctx, unit("mm"));
		// 10..50 mm is stored as 0.01..0.05 m.
		assertEquals(VALUATION_OK, x.setRangeForDisplay(ctx, 10, INCLUSIVE, 50, INCLUSIVE));
		assertEquals("0.01", attr(x, "LENGTHMinValue"));
		assertEquals("0.05", attr(x, "LENGTHMaxValue"));
		assertEquals(50.0, x.getMaxValueForDisplay(ctx));
		// 60 mm is outside the range and refused, and the parameter stays unset.
		assertEquals(OUT_OF_RANGE, x.valuateForDisplay(ctx, 60.0));
		assertEquals("FALSE", attr(x, "ValueSet"));
		assertEquals(VALUATION_OK, x.valuateForDisplay(ctx, 25));
		// isWithinRangeForDisplay takes mm and isWithinRange takes metres, so 50 is inside in mm
		// and far outside in metres.
		assertTrue(x.isWithinRangeForDisplay(ctx, 50));
		assertFalse(x.isWithinRange(ctx, 50));
		// With a unit, the list is the value in metres, a space and the unit symbol. An index of 1
		// gives an empty list.
		assertEquals(List.of("0.025", " ", "mm"), x.getParameterInputValuesWithUnit(ctx, PlmParameterUtil.VALUE_ATTRIBUTE));
		assertTrue(x.getParameterInputValuesWithUnit(ctx, 1).isEmpty());

		// Authorized 20, 25, 30 mm are stored in metres, and 60 mm lies outside 10..50 mm.
		assertEquals(VALUATION_OK, x.setAuthorizedValuesForDisplay(ctx, reals(20, 25, 30)));
		assertEquals(List.of("0.02", "0.025", "0.03"), multi(x, "LENGTHMultiValue"));
		assertEquals(List.of(20.0, 25.0, 30.0), doubles(x.getAuthorizedValuesForDisplay(ctx)));
		assertEquals(OUT_OF_RANGE, x.setAuthorizedValuesForDisplay(ctx, reals(25, 60)));
		// A min of 5 mm is accepted, since the value and every authorized value lie above it.
		assertEquals(VALUATION_OK, x.setMinValueForDisplay(ctx, 5));
		assertEquals("0.005", attr(x, "LENGTHMinValue"));

		PlmParameter m = newParam("LENGTHParameter", MULTI);
		m.setDisplayUnit(ctx, unit("cm"));
		IKweList input = reals(1.5, 2);
		assertEquals(VALUATION_OK, m.setMultiValuesForDisplay(ctx, input));
		assertEquals(List.of("0.015", "0.02"), multi(m, "LENGTHMultiValue"));
		// The input list still holds 1.5 and 2 after the call, so converting to metres does not
		// write back into it.
		assertEquals(List.of(1.5, 2.0), doubles(input));
		assertEquals(List.of(1.5, 2.0), doubles(m.getMultiValuesForDisplay(ctx)));

		// A dimensionless RealParameter has no display unit and returns null.
		assertNull(newParam("RealParameter", SIMPLE).getDisplayUnit(ctx));
	}

	@Test
	void authorizedValuesAndDuplicates() throws Exception {
		PlmParameter x = newParam("RealParameter", SIMPLE);
		x.setRange(ctx, 0, INCLUSIVE, 10, INCLUSIVE);
		// With no value set, any authorized list is refused and nothing is stored. Once 2.0 is
		// set, the list must contain it and lie within range.
		assertEquals(UNAUTHORIZED, x.setAuthorizedValues(ctx, strings("1", "2")));
		assertEquals(0, x.getAuthorizedValues(ctx).GetSize());
		x.valuate(ctx, 2.0);
		assertEquals(UNAUTHORIZED, x.setAuthorizedValues(ctx, strings("1", "3")));
		assertEquals(OUT_OF_RANGE, x.setAuthorizedValues(ctx, strings("2", "11")));
		assertEquals(List.of(), multi(x, "RealMultiValue"));
		// 2.0000000004 counts as 2 and is stored as given, and 1.0000000001 matches 1.
		assertEquals(VALUATION_OK, x.setAuthorizedValues(ctx, strings("1", "2.0000000004", "3")));
		assertTrue(x.isAuthorizedValue(ctx, "1.0000000001"));
		// A value missing from the list is refused, and the old value is kept.
		assertEquals(UNAUTHORIZED, x.valuate(ctx, 2.5));
		assertEquals("2.0", attr(x, "RealParameterValue"));
		assertEquals(VALUATION_OK, x.valuate(ctx, 3.0));

		PlmParameter s = newParam("StringParameter", SIMPLE);
		s.valuate(ctx, "b");
		assertEquals(VALUATION_OK, s.setAuthorizedValues(ctx, strings("a", "b")));
		// String matching is case sensitive.
		assertFalse(s.isAuthorizedValue(ctx, "B"));
		assertEquals(UNAUTHORIZED, s.valuate(ctx, "c"));
		PlmParameter bool = newParam("BooleanParameter", SIMPLE);
		bool.valuate(ctx, true);
		// A Boolean refuses authorized values.
		assertThrows(PLMParamUnsupportedException.class, () -> bool.setAuthorizedValues(ctx, strings("TRUE")));

		// refused before anything is written
		long before = stamp(x);
		// Duplicates give AUTH_DUPLICATES. The list 1, 1, 5 also has duplicates but gives
		// UNAUTHORIZED, so the check that the value is in the list comes first. A reversed range
		// gives INVALID_RANGE, and 12 outside the range gives OUT_OF_RANGE.
		assertEquals(AUTH_DUPLICATES, x.setValuesForDisplay(ctx, real(3), 0, INCLUSIVE, 10, INCLUSIVE, reals(3, 3, 5)));
		assertEquals(UNAUTHORIZED, x.setValuesForDisplay(ctx, real(3), 0, INCLUSIVE, 10, INCLUSIVE, reals(1, 1, 5)));
		assertEquals(INVALID_RANGE, x.setValuesForDisplay(ctx, real(3), 10, INCLUSIVE, 0, INCLUSIVE, reals(3)));
		assertEquals(OUT_OF_RANGE, x.setValuesForDisplay(ctx, real(12), 0, INCLUSIVE, 10, INCLUSIVE, reals(12)));
		// The unchanged stamp shows the value, flag and list from before are all intact.
		assertEquals(before, stamp(x));
		assertEquals("3.0", attr(x, "RealParameterValue"));
		assertEquals("TRUE", attr(x, "ValueSet"));
		assertEquals(List.of("1", "2.0000000004", "3"), multi(x, "RealMultiValue"));
	}

	@Test
	void setValuesForDisplayAbortsOnlyItsOwnTransaction() throws Exception {
		PlmParameter x = newParam("LENGTHParameter", SIMPLE);
		x.setDisplayUnit(ctx, unit("mm"));
		// In mm, the value 3 becomes 0.003 m and the max of 10 becomes 0.01 m.
		assertEquals(VALUATION_OK, x.setValuesForDisplay(ctx, real(3), 0, INCLUSIVE, 10, INCLUSIVE, reals(3, 4)));
		assertEquals("0.003", attr(x, "LENGTHParameterValue"));
		assertEquals(List.of("0.003", "0.004"), multi(x, "LENGTHMultiValue"));
		long before = stamp(x);

		// 9 mm is outside the new range: found after the writes started, all of them undone
		assertEquals(OUT_OF_RANGE, x.setValuesForDisplay(ctx, real(4), 0, INCLUSIVE, 8, INCLUSIVE, reals(4, 9)));
		// The call started its own transaction and aborted it, so none is left open and the stamp
		// is unchanged.
		assertFalse(ctx.isTransactionActive());
		assertEquals("0.003", attr(x, "LENGTHParameterValue"));
		assertEquals("0.01", attr(x, "LENGTHMaxValue"));
		assertEquals(List.of("0.003", "0.004"), multi(x, "LENGTHMultiValue"));
		assertEquals(before, stamp(x));

		ctx.start(true);
		// Inside the caller's transaction the call returns OUT_OF_RANGE and leaves the transaction
		// open for the caller to abort.
		assertEquals(OUT_OF_RANGE, x.setValuesForDisplay(ctx, real(4), 0, INCLUSIVE, 8, INCLUSIVE, reals(4, 9)));
		assertTrue(ctx.isTransactionActive());
		ctx.abort();
	}

	@Test
	void metadataRules() throws Exception {
		PlmParameter x = newParam("LENGTHParameter", SIMPLE);
		List<String> interfaces = values(x.getId(ctx), "interface.name");
		// A dimension that is not a parameter dimension is refused, and the object's interfaces
		// stay as they were.
		Exception refused = assertThrows(Exception.class, () -> x.setDimension(ctx, type("Real")));
		assertEquals("'Real' is not a known PLM Parameter dimension", refused.getMessage());
		assertEquals(interfaces, values(x.getId(ctx), "interface.name"));

		// On this LENGTH parameter, MULTI is not applied: the stored 1 remains and reads back as
		// SIMPLE. A Real parameter created with NONE can move to MULTI.
		x.setValuationType(ctx, MULTI);
		assertEquals("1", attr(x, "PlmParamValuationType"));
		assertEquals(SIMPLE, byId(x).getValuationType(ctx));
		PlmParameter none = newParam("RealParameter", NONE);
		assertEquals(NONE, none.getValuationType(ctx));
		none.setValuationType(ctx, MULTI);
		assertEquals(MULTI, none.getValuationType(ctx));

		List<PlmParameterFeature> all = Arrays.asList(PlmParameterFeature.values());
		// Boolean supports only a simple value, and String adds authorized values. Integer MULTI
		// has range and multi-values but no simple value or authorized values, and LENGTH SIMPLE
		// has everything except multi-values.
		assertEquals(List.of(PlmParameterFeature.SIMPLE_VALUE), supported(newParam("BooleanParameter", SIMPLE), all));
		assertEquals(List.of(PlmParameterFeature.SIMPLE_VALUE, PlmParameterFeature.AUTH_VALUES), supported(newParam("StringParameter", SIMPLE), all));
		assertEquals(List.of(PlmParameterFeature.RANGE, PlmParameterFeature.MULTI_VALUES), supported(newParam("IntegerParameter", MULTI), all));
		assertEquals(List.of(PlmParameterFeature.SIMPLE_VALUE, PlmParameterFeature.RANGE, PlmParameterFeature.AUTH_VALUES, PlmParameterFeature.UNITS,
				PlmParameterFeature.TOLERANCE_PRECISION), supported(x, all));
	}

	private List<PlmParameterFeature> supported(PlmParameter p, List<PlmParameterFeature> features) {
		List<PlmParameterFeature> result = new ArrayList<PlmParameterFeature>();
		// Keeps the features in the order of the given list, which here is the enum order.
		for (PlmParameterFeature f : features) if (p.supportsFeature(ctx, f)) result.add(f);
		return result;
	}

	@Test
	void updateStampAfterEachWrite() throws Exception {
		PlmParameter x = newParam("RealParameter", SIMPLE);
		long s = stamp(x);
		x.valuate(ctx, 4.0);
		// Each accepted write advances the stamp by one.
		assertEquals(++s, stamp(x));
		x.setRange(ctx, 0, INCLUSIVE, 10, INCLUSIVE);
		assertEquals(++s, stamp(x));
		x.setMinValue(ctx, 1);
		assertEquals(++s, stamp(x));
		x.setTolerance(ctx, 0.1, true);
		// A percentage tolerance advances the stamp by two.
		assertEquals(s += 2, stamp(x));
		x.unsetTolerance(ctx);
		assertEquals(++s, stamp(x));
		x.setTitle(ctx, "T");
		assertEquals(++s, stamp(x));
		assertEquals(OUT_OF_RANGE, x.valuate(ctx, 20.0));
		assertEquals(OUT_OF_RANGE, x.setToleranceMin(ctx, 1.5, true));
		// Refused valuation and tolerance calls leave the stamp unchanged.
		assertEquals(s, stamp(x));
		x.unset(ctx);
		assertEquals(++s, stamp(x));
	}
}
