/*
 * Converts brick values and histogram bins into the chart shape, a list of series each with a
 * label and a data array of two-element rows, and serializes such lists with flexjson. Every
 * transform fills an array row by row in list order and wraps it in a single-series list. The
 * label is the brick's user description, or its brickuniqueid when none is set. toJson is the
 * shared last step for the time series and histogram lists.
 */
package com.jalmefen.sensors.json;

import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksValueDataObject;
import com.jalmefen.util.global.dto.HistoGramDataObject;
import com.jalmefen.util.global.dto.JSONBrickValueDataTimeSeries;
import com.jalmefen.util.global.dto.JSONHistgramDataObject;
import com.jalmefen.util.global.dto.JSONSimpleHistgramDataObject;

import flexjson.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings brick values and histograms into the series the charts read: {label, data: [[x, y], ...], lines}
 */
public class TransformDataToJasonFileFormat {

	// one series of the values: [[time in ms, value], ...] in the order of the list
	public static List<JSONBrickValueDataTimeSeries> transform(List<BricksValueDataObject> values, BricksDataObject brick) {
		// An empty list gives an empty data array, still wrapped in one series.
		Object[][] data = new Object[values.size()][];
		for (int i = 0; i < values.size(); i++) {
			BricksValueDataObject value = values.get(i);
			// The x value is the timestamp's epoch milliseconds; the BigDecimal reading goes in as
			// it is and is rendered by the serializer.
			data[i] = new Object[] { value.getCreatedtimestamp().getTime(), value.getReadingvalue() };
		}
		List<JSONBrickValueDataTimeSeries> retval = new ArrayList<JSONBrickValueDataTimeSeries>();
		retval.add(createSeries(label(brick), data));
		return retval;
	}

	// one series of the bins: [[lower bound, count], ...]
	public static List<JSONHistgramDataObject> transformHistoGram(ArrayList<HistoGramDataObject> bins, BricksDataObject brick) {
		Object[][] data = new Object[bins.size()][];
		for (int i = 0; i < bins.size(); i++) {
			data[i] = new Object[] { bins.get(i).getBin(), bins.get(i).getCount() };
		}
		List<JSONHistgramDataObject> retval = createHistogramSeries(label(brick), data);
		return retval;
	}

	// one series of the bins: [[lower bound, density], ...]
	public static List<JSONHistgramDataObject> transformHistoGramToDensity(ArrayList<HistoGramDataObject> bins, BricksDataObject brick) {
		Object[][] data = new Object[bins.size()][];
		for (int i = 0; i < bins.size(); i++) {
			data[i] = new Object[] { bins.get(i).getBin(), bins.get(i).getDensity() };
		}
		List<JSONHistgramDataObject> retval = createHistogramSeries(label(brick), data);
		return retval;
	}

	// one series of the bins as categories: [[label, density], ...]
	public static List<JSONSimpleHistgramDataObject> transformHistoGramToDensityBinLabelAsCategory(ArrayList<HistoGramDataObject> bins, BricksDataObject brick) {
		String[][] data = new String[bins.size()][];
		for (int i = 0; i < bins.size(); i++) {
			// Both entries are strings here: the density becomes text by concatenation, so 0.15
			// turns into "0.15". This series gets no label.
			data[i] = new String[] { bins.get(i).getBinlabel(), "" + bins.get(i).getDensity() };
		}
		JSONSimpleHistgramDataObject series = new JSONSimpleHistgramDataObject();
		series.setData(data);
		List<JSONSimpleHistgramDataObject> retval = new ArrayList<JSONSimpleHistgramDataObject>();
		retval.add(series);
		return retval;
	}

	public static JSONBrickValueDataTimeSeries createSeries(String label, Object[][] data) {
		JSONBrickValueDataTimeSeries retval = new JSONBrickValueDataTimeSeries();
		retval.setLabel(label);
		retval.setData(data);
		return retval;
	}

	// the JSON text of a list of series
	public static String toJson(Object series) {
		// The explicit includes make flexjson emit the nested data, label and lines fields, which
		// its shallow default would leave out; excluding *.class drops the class name it otherwise
		// adds to each object.
		String retval = new JSONSerializer().include("data").include("label").include("lines").exclude("*.class").serialize(series);
		return retval;
	}

	private static List<JSONHistgramDataObject> createHistogramSeries(String label, Object[][] data) {
		JSONHistgramDataObject series = new JSONHistgramDataObject();
		series.setLabel(label);
		series.setData(data);
		List<JSONHistgramDataObject> retval = new ArrayList<JSONHistgramDataObject>();
		retval.add(series);
		return retval;
	}

	private static String label(BricksDataObject brick) {
		// Only a null description falls back to the brickuniqueid; an empty description stays an
		// empty label.
		String retval = brick.getUserdescription() != null ? brick.getUserdescription() : brick.getBrickuniqueid();
		return retval;
	}
}
