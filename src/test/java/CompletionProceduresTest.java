/*
 * Checks the five completion procedures. Each one is a CompletionJava whose main takes parent
 * physical ids and returns physical ids of parameters and their connections. build links one part
 * to an aggregated, a used and a composed parameter, and records the six physical ids the expected
 * lists are made of. The tests cover which links each procedure follows, the order of its output,
 * empty and null input, several parents and the compositional model.
 */
import static com.lanvebex.parameter_interfaces.IPlmParameter.PLMParm_ValuationType.SIMPLE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.i3dx.completion.procedure.CompletionJava;
import com.lanvebex.parameter_modeler.PlmParameter;
import com.lanvebex.parameter_modeler.procedures.PlmParameterProcedure_AggregatedParams;
import com.lanvebex.parameter_modeler.procedures.PlmParameterProcedure_AllParams;
import com.lanvebex.parameter_modeler.procedures.PlmParameterProcedure_AllParams_forRemove;
import com.lanvebex.parameter_modeler.procedures.PlmParameterProcedure_AllParams_forTSO;
import com.lanvebex.parameter_modeler.procedures.PlmParameterProcedure_InstanciatedParams;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompletionProceduresTest extends PlmTestBase {

	/**
	 * Set by build. A second build overwrites them, which is why one test saves the first values.
	 */
	private String p1, x, y, c, r1, r2, r3;

	/** P1 -PA-> X, P1 -PU-> Y, P1 -PC-> ComposedParameter C, with the physical ids of all six */
	private void build() throws Exception {
		final String parent = part();
		p1 = info(parent, "physicalid");
		x = pid(aggregate(parent, "", "RealParameter", SIMPLE));
		final PlmParameter used = newParam("RealParameter", SIMPLE);
		svc.connectParameters(ctx, parent, new String[] { used.getId(ctx) }, "ParameterUsage");
		y = pid(used);
		// The final true argument yields a ComposedParameter linked by ParameterComposition, as
		// the next assertion checks.
		c = pid((PlmParameter) svc.aggregateNewPLMParam(ctx, parent, "", type("RealParameter"), SIMPLE, null, true));
		assertEquals("ComposedParameter", info(c, "type"));
		r1 = info(parent, "from[ParameterAggregation].physicalid");
		r2 = info(parent, "from[ParameterUsage].physicalid");
		r3 = info(parent, "from[ParameterComposition].physicalid");
	}

	private String pid(PlmParameter p) throws Exception {
		return info(p.getId(ctx), "physicalid");
	}

	private List<String> run(CompletionJava procedure, List<String> parents) throws Exception {
		return procedure.main(ctx, parents, List.of());
	}

	@Test
	void fiveProceduresListParametersAndConnections() throws Exception {
		build();
		final List<String> parents = List.of(p1);
		// Each parameter is followed by its own connection. forTSO drops r3, forRemove drops the
		// composition, AggregatedParams keeps aggregation and composition, and InstanciatedParams
		// keeps usage only.
		assertEquals(Arrays.asList(x, r1, y, r2, c, r3), run(new PlmParameterProcedure_AllParams(), parents));
		assertEquals(Arrays.asList(x, r1, y, r2, c), run(new PlmParameterProcedure_AllParams_forTSO(), parents));
		assertEquals(Arrays.asList(x, r1, y, r2), run(new PlmParameterProcedure_AllParams_forRemove(), parents));
		assertEquals(Arrays.asList(x, r1, c, r3), run(new PlmParameterProcedure_AggregatedParams(), parents));
		assertEquals(Arrays.asList(y, r2), run(new PlmParameterProcedure_InstanciatedParams(), parents));
	}

	@Test
	void usedParametersOfBothTypesKeepTheirOwnConnections() throws Exception {
		final String parent = part();
		final PlmParameter v = newParam("RealParameter", SIMPLE);
		final PlmParameter c2 = (PlmParameter) svc.aggregateNewPLMParam(ctx, part(), "", type("RealParameter"), SIMPLE, null, true);
		svc.connectParameters(ctx, parent, new String[] { v.getId(ctx), c2.getId(ctx) }, "ParameterUsage");
		final List<String> rels = values(parent, "from[ParameterUsage].physicalid");
		// With two used parameters, both parameters come first and then both connections, not
		// parameter-connection pairs.
		assertEquals(Arrays.asList(pid(v), pid(c2), rels.get(0), rels.get(1)), run(new PlmParameterProcedure_InstanciatedParams(), List.of(info(parent, "physicalid"))));
	}

	@Test
	void noParentsGiveAnEmptyListAndParentsAreReadTogether() throws Exception {
		final CompletionJava[] all = { new PlmParameterProcedure_AllParams(), new PlmParameterProcedure_AllParams_forTSO(),
				new PlmParameterProcedure_AllParams_forRemove(), new PlmParameterProcedure_AggregatedParams(), new PlmParameterProcedure_InstanciatedParams() };
		for (CompletionJava procedure : all) {
			// An empty list and a null list both give an empty result.
			assertTrue(run(procedure, List.of()).isEmpty());
			assertTrue(run(procedure, null).isEmpty());
		}
		build();
		final String first = x, firstRel = r1, firstParent = p1;
		build();
		// With two parents, both aggregated parameters come before both aggregation links.
		// subList(0, 4) ignores the composition entries that follow.
		assertEquals(Arrays.asList(first, x, firstRel, r1), run(new PlmParameterProcedure_AggregatedParams(), List.of(firstParent, p1)).subList(0, 4));
	}

	@Test
	void compositionalAggregationIsNotConverted() throws Exception {
		// The finally block restores the non-compositional model for the other tests.
		useModel(true);
		try {
			build();
			final List<String> parents = List.of(p1);
			// In this model forTSO lists x without its link r1, and forRemove leaves out x and r1,
			// while AllParams is unchanged.
			assertEquals(Arrays.asList(x, y, r2, c), run(new PlmParameterProcedure_AllParams_forTSO(), parents));
			assertEquals(Arrays.asList(y, r2), run(new PlmParameterProcedure_AllParams_forRemove(), parents));
			assertEquals(Arrays.asList(x, r1, y, r2, c, r3), run(new PlmParameterProcedure_AllParams(), parents));
		} finally {
			useModel(false);
		}
	}
}
