/*
 * Answers questions about entrusted schedule bills with queries on the bill table: which bills are
 * entrusted, which unselected bills share a source with them, and an error text naming the
 * selected entrusted ones. The map from isEntrust is the input of getEntrustScheduleValidateMsg.
 */
package kd.tmc.psd.business.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 付款排程单工具
 */
public class PayScheduleUtil {

    private static final String SCHEDULE_BILL = "psd_schedulebill";

    /**
     * Maps each schedule bill to whether entrusted payment produced it (field isentrust).
     */
    public static Map<Long, Boolean> isEntrust(List<Long> scheduleIds) {
        // LinkedHashMap keeps the order the query returns. Ids with no bill get no entry, which
        // getEntrustScheduleValidateMsg reads as not entrusted.
        Map<Long, Boolean> isEntrustMap = new LinkedHashMap<>(scheduleIds.size());
        QueryServiceHelper.query(SCHEDULE_BILL, "id,isentrust", new QFilter("id", "in", scheduleIds).toArray())
                .forEach(bill -> isEntrustMap.put(bill.getLong("id"), bill.getBoolean("isentrust")));
        return isEntrustMap;
    }

    /**
     * The other schedule bills that come from the same source bill as a selected entrusted one and
     * are not selected.
     */
    public static List<Long> addSameEntrustScheduleId(List<Long> scheduleIds) {
        List<Long> sameEntrustIds = new ArrayList<>(16);
        QFilter entrustFilter = new QFilter("id", "in", scheduleIds).and(new QFilter("isentrust", "=", true));
        // One query runs for each selected entrusted bill, matched on both source bill type and
        // source bill id.
        for (DynamicObject entrustBill : QueryServiceHelper.query(SCHEDULE_BILL, "sourcebilltype,sourcebillid", entrustFilter.toArray())) {
            QFilter sameSourceFilter = new QFilter("sourcebilltype", "=", entrustBill.getString("sourcebilltype"))
                    .and(new QFilter("sourcebillid", "=", entrustBill.getLong("sourcebillid")))
                    .and(new QFilter("id", "not in", scheduleIds));
            // The contains check stops an id from being added twice when two selected bills share
            // one source. Selected ids are left out by the not in filter.
            QueryServiceHelper.query(SCHEDULE_BILL, "id", sameSourceFilter.toArray()).stream().map(bill -> bill.getLong("id"))
                    .filter(id -> !sameEntrustIds.contains(id)).forEach(sameEntrustIds::add);
        }
        return sameEntrustIds;
    }

    /**
     * The format filled with the bill numbers of the selected entrusted bills; "" when there are
     * none.
     */
    public static String getEntrustScheduleValidateMsg(Map<Long, Boolean> isEntrustMap, ListSelectedRowCollection selectedRows, String format) {
        // Each selected row's key is parsed from its text to Long. A key that is missing from the
        // map or maps to false is dropped.
        List<Long> entrustIds = selectedRows.stream().map(row -> Long.valueOf(row.getPrimaryKeyValue().toString()))
                .filter(id -> Boolean.TRUE.equals(isEntrustMap.get(id))).collect(Collectors.toList());
        if (entrustIds.isEmpty()) {
            return "";
        }
        List<String> billNos = QueryServiceHelper.query(SCHEDULE_BILL, "billno", new QFilter("id", "in", entrustIds).toArray())
                .stream().map(bill -> bill.getString("billno")).collect(Collectors.toList());
        // The numbers are joined with commas into the format's first placeholder; for example, two
        // entrusted bills give their numbers as one comma-separated value.
        return String.format(format, String.join(",", billNos));
    }
}
