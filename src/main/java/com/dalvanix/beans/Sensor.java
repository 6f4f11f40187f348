/*
 * Describes how a raw device parameter becomes a displayed sensor reading, and holds that
 * description's settings: parameter key, result type, texts, units, bounds, formula and
 * calibration table. getSensorValue looks up the sensor's key in a parameter map and, depending on
 * resultType, fills a map with a "val" entry and a readable "str" entry. The four cases give an
 * on/off text for logic, a formula-adjusted and calibrated number with units for value, the raw
 * object for string, and a 0 to 100 level for percentage.
 */
package com.dalvanix.beans;

import com.dalvanix.utils.AppUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Sensor extends ReportFilter {

    private int id = 0;
    private String type = "";
    private String param = "";
    private String resultType = "";
    private String text1 = "";
    private String text0 = "";
    private String units = "";
    /**
     * lv and hv are the raw bounds read only by the percentage mapping.
     */
    private int lv = 0;
    private int hv = 0;
    private String formula = "";
    /**
     * Calibration points as x to y pairs, read by getSensorValue only for the value result type.
     */
    private Calibration[] calibration;
    private String imei;

    /**
     * Returns an empty map when the key is missing or resultType matches none of the four cases.
     * Parse errors are not caught here, so a non-numeric value for logic, value or percentage
     * throws NumberFormatException to the caller.
     */
    public static Map<String, Object> getSensorValue(Map<String, ?> map, Sensor sensor) {
        Map<String, Object> sensorMap = new HashMap<>();
        Object value = map.get(sensor.getParam());
        if (value == null) return sensorMap;
        switch (sensor.getResultType()) {
            case "logic":
                int val = Integer.parseInt(value.toString());
                sensorMap.put("val", val);
                // Only exactly 1 selects text1; 0 and every other integer, e.g. 2, show text0.
                sensorMap.put("str", (val == 1) ? sensor.getText1() : sensor.getText0());
                break;
            case "value":
                double param = Double.parseDouble(value.toString());
                // splitPipeList must yield exactly two parts, an operation name and a numeric
                // operand; e.g. mul with 0.5 turns 80 into 40, while an unknown name or another
                // part count leaves the value unchanged.
                if (!AppUtils.isEmptyString(sensor.getFormula(), true)) {
                    String[] pipes = AppUtils.splitPipeList(sensor.getFormula());
                    if (pipes != null && pipes.length == 2) {
                        double operand = Double.parseDouble(pipes[1]);
                        switch (pipes[0]) {
                            case "mul":
                                param = param * operand;
                                break;
                            case "div":
                                param = param / operand;
                                break;
                            case "add":
                                param = param + operand;
                                break;
                            case "sub":
                                param = param - operand;
                                break;
                        }
                    }
                }
                // With fewer than two calibration points the formula-adjusted value is shown
                // without calibration.
                Calibration[] calibrations = sensor.getCalibration();
                double lv;
                double hv;
                double x;
                double[] arr = new double[calibrations.length];

                if (calibrations.length > 1) {
                    for (int i = 0; i < calibrations.length; i++) {
                        arr[i] = calibrations[i].getX();
                    }
                    // Sorting a copy of the x values lets the loop find the bracketing pair even
                    // if the table is stored unsorted; each y is then found by matching its x back
                    // in the original array.
                    Arrays.sort(arr);
                    boolean result = true;
                    for (int i = 0; i < calibrations.length - 1; i++) {
                        lv = arr[i];
                        hv = arr[i + 1];
                        x = param;
                        // Example: points (0,0) and (100,50) with input 40 give lowY 0, highY 50,
                        // dx 40, so 0 + 50 × 40/100 = 20. The first bracketing pair wins, so a
                        // value equal to an inner x uses the lower segment's upper end.
                        if (x >= lv && x <= hv) {
                            double lowY = 0;
                            double highY = 0;
                            for (int j = 0; j < calibrations.length; j++) {
                                if (calibrations[j].getX() == lv)
                                    lowY = calibrations[j].getY();
                                if (calibrations[j].getX() == hv)
                                    highY = calibrations[j].getY();
                            }
                            double dx = x - lv;
                            param = lowY + (highY - lowY) * (dx / (hv - lv));
                            result = false;
                            break;
                        }
                    }
                    // result stays true only when no pair brackets the value, i.e. it lies below
                    // the smallest or above the largest x.
                    if (result) {
                        // Below the table the output is clamped to the y of the smallest x.
                        if (param < arr[0]) {
                            for (int i = 0; i < calibrations.length; i++) {
                                if (calibrations[i].getX() == arr[0])
                                    param = calibrations[i].getY();
                            }
                        } else if (param > arr[(arr.length - 1)]) {
                            for (int i = 0; i < calibrations.length; i++) {
                                if (calibrations[i].getX() == arr[(arr.length - 1)])
                                    param = calibrations[i].getY();
                            }
                            // Above the table the y of the largest x is extended by the slope of
                            // the last two entries in stored order, not sorted order, and the
                            // distance is taken from the raw value before the formula. E.g. last
                            // points (50,20) and (100,60) with raw 120 give slope 0.8 and offset
                            // 20, so 60 + 16 = 76.
                            int np = calibrations.length - 1;
                            double dh = (calibrations[np].getY() - calibrations[(np - 1)].getY())
                                    / (calibrations[np].getX() - calibrations[(np - 1)].getX());
                            double df = (Double.parseDouble(value.toString()) - calibrations[np].getX());
                            param = param + (dh * df);
                        }
                    }
                }
                // val is kept as text with two decimals in the default locale, so the separator
                // may be a comma; str appends a space and the units.
                sensorMap.put("val", String.format("%01.2f", param));
                sensorMap.put("str", sensorMap.get("val") + " " + sensor.getUnits());
                break;
            case "string":
                sensorMap.put("val", value);
                sensorMap.put("str", value);
                break;
            case "percentage":
                double reading = Double.parseDouble(value.toString());
                // Readings strictly between lv and hv scale linearly and are truncated toward
                // zero; e.g. lv 10, hv 60 and reading 35 give 25/50 × 100 = 50. Readings at or
                // past either bound clamp to 0 or 100.
                if (reading > sensor.getLv() && reading < sensor.getHv()) {
                    double range = (sensor.getHv() - sensor.getLv());
                    double offset = (reading - sensor.getLv());
                    double perc = (offset / range) * 100;
                    sensorMap.put("val", (int) perc);
                } else if (reading <= sensor.getLv())
                    sensorMap.put("val", 0);
                else if (reading >= sensor.getHv())
                    sensorMap.put("val", 100);
                sensorMap.put("str", sensorMap.get("val") + " %");
                break;
        }
        return sensorMap;
    }

    public Calibration[] getCalibration() {
        return calibration;
    }

    public String getFormula() {
        return formula;
    }

    public int getHv() {
        return hv;
    }

    public String getImei() {
        return imei;
    }

    public int getLv() {
        return lv;
    }

    public String getParam() {
        return param;
    }

    public String getResultType() {
        return resultType;
    }

    public int getSensorId() {
        return id;
    }

    public String getText0() {
        return text0;
    }

    public String getText1() {
        return text1;
    }

    public String getType() {
        return type;
    }

    public String getUnits() {
        return units;
    }

    /**
     * True only for the logic result type, compared case-sensitively.
     */
    public boolean isDigital() {
        return resultType.equals("logic");
    }

    public void setCalibration(Calibration[] calibration) {
        this.calibration = calibration;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public void setHv(int hv) {
        this.hv = hv;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public void setSensorId(int id) {
        this.id = id;
    }

    public void setText0(String text0) {
        this.text0 = text0;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
