/*
 * Drives the payment-schedule processor list and edit plugins through the test host and checks
 * what they open, store and show. Each test saves records, opens a page bound to a plugin and
 * invokes operations or closes dialogs with return data. It then reads back the stored records,
 * the last opened form's parameters and the shown messages. The period helper builds the map that
 * a closing period dialog hands back, with isfund fixed to false and isdraft to true.
 */
package kd.tmc.psd.formplugin.payscheprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.list.BillList;
import kd.tmc.psd.HostTestSupport;

public class PayScheProcessorListTest extends HostTestSupport {
    private static final String PROCESSOR = "psd_schedealbill";
    private static final String BILL = "psd_schedulebill";

    private static Map<String, Object> period(Long orgId, Long periodId, List<Long> currencyIds, int startDay, int endDay) {
        Map<String, Object> data = new HashMap<>();
        data.put(PayScheProcessorList.SCHESELECTPERIODPROP_COMPANY, orgId);
        data.put(PayScheProcessorList.SCHESELECTPERIODPROP_SCHEPERIOD, periodId);
        data.put(PayScheProcessorList.SCHESELECTPERIODPROP_CURRENCY, currencyIds);
        data.put(PayScheProcessorList.SCHESELECTPERIODPROP_STARTDATE, day(startDay));
        data.put(PayScheProcessorList.SCHESELECTPERIODPROP_ENDDATE, day(endDay));
        // This fixed isdraft true is why the processor stored in the closing test has isdraft
        // true.
        data.put("isfund", false);
        data.put("isdraft", true);
        return data;
    }

    @Test
    public void startScheduleOpensThePeriodDialogForTheOrgInOrder() {
        // User 7 is granted org 300 while the request org is 900, and the dialog gets 300. So with
        // no row selected, a granted org is preferred over the request org.
        RequestContext.get().setUserId("7");
        RequestContext.get().setOrgId(900L);
        Host.grant(7L, 300L, PROCESSOR, "47150e89000000ac");
        save(PROCESSOR, "id", 50L);
        IFormView list = openList(PROCESSOR, PayScheProcessorList::new);
        list.invokeOperation("startschedule");
        FormShowParameter dialog = lastForm(list);
        assertEquals(List.of("psd_sche_selectperiod", ShowType.Modal, 300L, false, false),
                List.of(dialog.getFormId(), dialog.getOpenStyle().getShowType(),
                        dialog.getCustomParam(PayScheProcessorList.SCHESELECTPERIODPROP_ORGID), dialog.getCustomParam("isfund"), dialog.getCustomParam("isdraft")));
        assertNull(dialog.getCaption());

        // A selected row's main org (400) wins over the granted org, and startfund also sets
        // isfund and a caption.
        ListSelectedRow row = new ListSelectedRow(50L);
        row.setMainOrgId(400L);
        list.<BillList>getControl("billlistap").select(row);
        list.invokeOperation("startfund");
        assertEquals(List.of(400L, true, "\u53d1\u8d77\u6392\u6b3e"), List.of(lastForm(list).getCustomParam(PayScheProcessorList.SCHESELECTPERIODPROP_ORGID),
                lastForm(list).getCustomParam("isfund"), lastForm(list).getCaption()));

        // User 8 has no grant and nothing is selected, so the org falls back to the request org
        // 900.
        RequestContext.get().setUserId("8");
        list.<BillList>getControl("billlistap").select();
        list.invokeOperation("startdraft");
        assertEquals(List.of(900L, true), List.of(lastForm(list).getCustomParam(PayScheProcessorList.SCHESELECTPERIODPROP_ORGID),
                lastForm(list).getCustomParam("isdraft")));
    }

    @Test
    public void closingThePeriodDialogMakesTheProcessorByPeriodOrByDates() {
        // ontimesche is on for org 300 and off for org 301, which decides whether the period or
        // the dialog's dates bound the bills.
        Host.setParameter("psd", 300L, "ontimesche", true);
        Host.setParameter("psd", 301L, "ontimesche", false);
        save("psd_scheperiod", "id", 60L, "begindate", day(0), "enddate", day(10));
        save(BILL, "id", 1L, "company", 300L, "schedulstatus", "noschedule", "paycurrency", 1L, "expectdate", day(2));
        save(BILL, "id", 2L, "company", 300L, "schedulstatus", "noschedule", "paycurrency", 2L, "expectdate", day(3));
        save(BILL, "id", 3L, "company", 300L, "schedulstatus", "noschedule", "paycurrency", 1L, "expectdate", day(20));
        save(BILL, "id", 4L, "company", 301L, "schedulstatus", "noschedule", "paycurrency", 2L, "expectdate", day(20));
        IFormView list = openList(PROCESSOR, PayScheProcessorList::new);
        list.invokeOperation("startschedule");
        // Org 300 schedules by period 60 (days 0 to 10) and ignores the dates 30 to 40. Bill 1
        // (currency 1, day 2) is taken, bill 2 is left out by its currency 2 and bill 3 by its day
        // 20.
        close(list.lastForm(), period(300L, 60L, List.of(1L), 30, 40));
        Object processorId = stored(BILL, 1L).get("schedealid");
        assertEquals(List.of("yetschedule", "noschedule", "noschedule"), List.of(stored(BILL, 1L).get("schedulstatus"),
                stored(BILL, 2L).get("schedulstatus"), stored(BILL, 3L).get("schedulstatus")));
        assertEquals(List.of(300L, List.of(1L), true), List.of(stored(PROCESSOR, processorId).get("org"),
                stored(PROCESSOR, processorId).get("currency"), stored(PROCESSOR, processorId).get("isdraft")));
        // The new processor's calc page opens with its id, and the list shows a single refresh.
        assertEquals(List.of("psd_schebillcalc", processorId), List.of(lastForm(list).getFormId(), lastForm(list).getCustomParam("KEY_PROCESSOR_ID")));
        assertEquals(List.of("refresh"), list.getShown());

        // Org 301 has ontimesche off, so the dates 15 to 25 count and bill 4 on day 20 is taken.
        // The empty currency list filters out no currency, and the processor keeps the start date.
        Map<String, Object> dates = period(301L, 60L, List.of(), 15, 25);
        list.invokeOperation("startschedule");
        close(list.lastForm(), dates);
        assertEquals("yetschedule", stored(BILL, 4L).get("schedulstatus"));
        assertEquals(dates.get(PayScheProcessorList.SCHESELECTPERIODPROP_STARTDATE), stored(PROCESSOR, stored(BILL, 4L).get("schedealid")).get("startdate"));

        // On the same run again, bill 4 is already scheduled, so nothing is left and an error is
        // shown. Closing the dialog with null adds neither a message nor a form.
        list.invokeOperation("startschedule");
        close(list.lastForm(), period(301L, 60L, List.of(), 15, 25));
        list.invokeOperation("startschedule");
        close(list.lastForm(), null);
        assertEquals(List.of("refresh", "refresh", "error: \u6ca1\u6709\u9700\u8981\u6392\u7a0b\u7684\u4ed8\u6b3e\u6392\u7a0b\u5355\u3002"), list.getShown());
        // Six forms: two dialogs with their calc pages, plus the two dialogs that created nothing.
        assertEquals(6, list.getForms().size());
    }

    @Test
    public void presubmitSubmitsTheSelectionAndTheBillNumberOpensTheCalcPage() {
        save(PROCESSOR, "id", 50L);
        save(PROCESSOR, "id", 51L);
        IFormView list = openList(PROCESSOR, PayScheProcessorList::new);
        list.select(50L, 51L);
        // presubmit records a submit of the same selection after itself, so submit appears twice
        // in the log. Only one success message is shown.
        list.invokeOperation("presubmit");
        list.invokeOperation("submit");
        assertEquals(List.of("presubmit [50, 51] {}", "submit [50, 51] {}", "submit [50, 51] {}"), ops());
        assertEquals(List.of("success: \u63d0\u4ea4\u6210\u529f"), list.getShown());
        // The bill number link opens the calc page of that row's processor in a new main tab.
        list.clickHyperLink("billno", 51L);
        assertEquals(List.of("psd_schebillcalc", 51L, ShowType.MainNewTabPage), List.of(lastForm(list).getFormId(),
                lastForm(list).getCustomParam("KEY_PROCESSOR_ID"), lastForm(list).getOpenStyle().getShowType()));
    }

    @Test
    public void processorPageEmbedsTheCalcPageAndSavesItOnCalcSave() {
        save(PROCESSOR, "id", 50L);
        Host.bind(PROCESSOR, PayScheProcessorEdit::new);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(PROCESSOR);
        parameter.setPkId(50L);
        // bizIdentifyKey edit makes the embedded calc page open in EDIT status.
        parameter.setCustomParam("bizIdentifyKey", "edit");
        IFormView page = Host.open(parameter);
        FormShowParameter calc = lastForm(page);
        assertEquals(List.of("psd_schebillcalc", ShowType.InContainer, "flexpanelap", 50L, OperationStatus.EDIT.getValue()),
                List.of(calc.getFormId(), calc.getOpenStyle().getShowType(), calc.getOpenStyle().getTargetKey(),
                        calc.getCustomParam("KEY_PROCESSOR_ID"), calc.getStatusValue()));
        // calcsave runs on the processor with its pk. Save then runs on the embedded calc page
        // with no pks, as the matching page id shows.
        page.invokeOperation("calcsave");
        assertEquals(List.of("calcsave [50] {}", "save [] {}"), ops());
        assertEquals(calc.getPageId(), Host.operations().get(1).pageId());

        // Without bizIdentifyKey the embedded page opens in VIEW status.
        parameter.getCustomParams().clear();
        assertEquals(OperationStatus.VIEW.getValue(), lastForm(Host.open(parameter)).getStatusValue());
    }
}
