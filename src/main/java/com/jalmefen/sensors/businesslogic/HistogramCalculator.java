/*
 * Builds a histogram over all stored values of one brick. A first pass finds the minimum and
 * maximum, which set ceil(sqrt(n)) bins of width (max − min)/bins. A second pass counts each value
 * into its bin, and a last loop emits one HistoGramDataObject per bin with its lower bound, count
 * and density while keeping the largest density. calcHistogram also stores the width in binzise,
 * so getBinzise returns 0 before the first call or when there were no values.
 */
package com.jalmefen.sensors.businesslogic;

import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksValueDataObject;
import com.jalmefen.util.global.dto.HistoGramDataObject;
import com.jalmefen.util.global.dto.HistoGramWrapperDataObject;
import com.tortario.serverside.hibernate.facade.BricksValueFacade;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Bins the values of a brick into a histogram of ceil(sqrt(n)) bins of equal width,
 * each with its count and its density (count / (n * bin width)).
 */
public class HistogramCalculator {

	private static Logger logger = Logger.getLogger(HistogramCalculator.class);

	private BricksDataObject brick;
	private double binzise = 0.0D;

	public HistogramCalculator(BricksDataObject brick) {
		this.brick = brick;
	}

	public HistoGramWrapperDataObject calcHistogram() {
		logger.info("----> HistogramCalculator.calcHistogram(" + brick.getUniqueId() + ")");
		HistoGramWrapperDataObject retval = new HistoGramWrapperDataObject();
		ArrayList<BricksValueDataObject> values = new BricksValueFacade().findBrickValueByBrickUniqueID(brick.getUniqueId());
		int n = values.size();
		if (n > 0) {
			BigDecimal min = values.get(0).getReadingvalue();
			BigDecimal max = min;
			Iterator<BricksValueDataObject> values_it = values.iterator();
			while (values_it.hasNext()) {
				BigDecimal v = values_it.next().getReadingvalue();
				min = min.min(v);
				max = max.max(v);
			}
			// Example: 10 values give ceil(3.16) = 4 bins; with min 2 and max 10 the width is 8 /
			// 4 = 2.
			int bins = (int) Math.ceil(Math.sqrt(n));
			BigDecimal width = max.subtract(min).divide(new BigDecimal(bins), MathContext.DECIMAL64);
			// When all values are equal the width is zero, and the division below would fail; one
			// bin of width 1 then holds every value.
			if (width.signum() == 0) {
				bins = 1;
				width = BigDecimal.ONE;
			}
			long[] counts = new long[bins];
			values_it = values.iterator();
			while (values_it.hasNext()) {
				BigDecimal v = values_it.next().getReadingvalue();
				// The index is (v − min) / width truncated by intValue, never negative since v ≥
				// min. The maximum itself would land at index bins, so it is clamped into the last
				// bin: with min 2 and width 2, v = 5 goes to 1 and v = 10 gives 4, clamped to 3.
				int bin = Math.min(bins - 1, v.subtract(min).divide(width, MathContext.DECIMAL64).intValue());
				counts[bin]++;
			}
			binzise = width.doubleValue();
			for (int i = 0; i < bins; i++) {
				BigDecimal lower = min.add(width.multiply(new BigDecimal(i)));
				// Density is count / (n × width), so density × width summed over all bins is 1; 3
				// of 10 values in a bin of width 2 give 0.15.
				double density = counts[i] / (n * binzise);
				retval.getDatapoints().add(new HistoGramDataObject(lower, lower.toPlainString(), counts[i], density));
				retval.setMaxbincountdensity(Math.max(retval.getMaxbincountdensity(), density));
			}
		}
		logger.info("<---- HistogramCalculator.calcHistogram(" + brick.getUniqueId() + ") " + retval.getDatapoints().size() + " bins");
		return retval;
	}

	// the width of a bin
	public double getBinzise() {
		return binzise;
	}
}
