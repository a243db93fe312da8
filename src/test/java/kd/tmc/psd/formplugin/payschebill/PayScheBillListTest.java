/*
 * Tests PayScheBillList by opening the psd_schedulebill list, selecting saved bills and invoking
 * operations, items or links. Each test then checks the recorded operations as "key ids options",
 * the shown messages, the opened forms and the stored records. Shown messages read as a kind
 * prefix such as confirm, success, tip, error or message, followed by text, and a refresh is its
 * own shown entry. Pages that ask for input are answered by closing them with return data, and
 * confirms by answerConfirm.
 */
package kd.tmc.psd.formplugin.payschebill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.tmc.psd.HostTestSupport;

public class PayScheBillListTest extends HostTestSupport {
    private static final String BILL = "psd_schedulebill";
    /**
     * Same value as the view permission item in PermissionHelper, so granting it lets hasViewRight
     * pass for that user, org and entity.
     */
    private static final String VIEW = "47150e89000000ac";
    /**
     * Expected shown messages, matched by how the tests use them: FROZEN follows a freeze, THAWED
     * a thaw, NO_DATA a link with no linked record, and NO_RIGHT a processor the user may not
     * view.
     */
    private static final String FROZEN = "success: \u51bb\u7ed3\u64cd\u4f5c\u5df2\u5b8c\u6210\u3002";
    private static final String THAWED = "success: \u89e3\u51bb\u64cd\u4f5c\u5df2\u5b8c\u6210\u3002";
    private static final String NO_DATA = "tip: \u6ca1\u6709\u5173\u8054\u6570\u636e";
    private static final String NO_RIGHT = "message: \u5f53\u524d\u7528\u6237\u65e0\u4ed8\u6b3e\u6392\u7a0b\u5904\u7406\u5355\u67e5\u770b\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002";

    /**
     * Each test opens a new list page bound to a fresh PayScheBillList; the host is reset before
     * each test.
     */
    private IFormView openBills() {
        return openList(BILL, PayScheBillList::new);
    }

    @Test
    public void freezeOfABatchBillWaitsForTheConfirmAndAPlainBillFreezesAtOnce() {
        // Bills 1 and 2 share batch B1, while bill 3 has no batch number.
        save(BILL, "id", 1L, "batchnum", "B1");
        save(BILL, "id", 2L, "batchnum", "B1");
        save(BILL, "id", 3L, "batchnum", "");
        IFormView list = openBills();
        list.select(1L);
        // Selecting one bill of a batch makes freeze return null and show a confirm instead of
        // running, so no operation is recorded until the answer.
        assertNull(list.invokeOperation("freeze"));
        assertEquals(1, list.getShown().size());
        assertTrue(list.getShown().get(0).startsWith("confirm: \u5df2\u9009\u62e9"));
        assertTrue(ops().isEmpty());
        // Yes runs freeze on the whole batch, ids 1 and 2, and then shows the success prompt and a
        // refresh as entries 1 and 2 after the confirm.
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("freeze [1, 2] {}"), ops());
        assertEquals(List.of(FROZEN, "refresh"), list.getShown().subList(1, 3));

        list.select(2L);
        list.invokeOperation("freeze");
        // No drops the request, so the operation count stays at one.
        list.answerConfirm(MessageBoxResult.No);
        assertEquals(1, ops().size());

        // Bill 3 has no batch, so freeze runs at once on it alone with no confirm. Its prompt and
        // refresh are entries 4 and 5, after the second confirm at entry 3.
        list.select(3L);
        list.invokeOperation("freeze");
        assertEquals("freeze [3] {}", ops().get(1));
        assertEquals(List.of(FROZEN, "refresh"), list.getShown().subList(4, 6));
    }

    @Test
    public void thawOfAnOverdueBillAsksForANewDateFirst() {
        // Bill 1 is overdue (expected yesterday), while bill 2 is due in two days.
        save(BILL, "id", 1L, "expectdate", day(-1));
        save(BILL, "id", 2L, "expectdate", day(2));
        IFormView list = openBills();
        list.select(1L, 2L);
        // Thaw returns null and first opens the modal psd_modifyavd page, whose pkIds lists only
        // the overdue bill 1.
        assertNull(list.invokeOperation("thaw"));
        FormShowParameter form = lastForm(list);
        assertEquals("psd_modifyavd", form.getFormId());
        assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
        assertEquals("[1]", form.getCustomParam("pkIds"));
        // Closing with a date runs thaw on both selected bills, passing the date as expectDateStr
        // in year-month-day form. GregorianCalendar months are zero-based, so 2 is the third
        // month.
        close(list.lastForm(), Map.of("expectDate", new GregorianCalendar(2026, 2, 2).getTime()));
        assertEquals(List.of("thaw [1, 2] {expectDateStr=2026-03-02}"), ops());
        assertEquals(List.of(THAWED, "refresh"), list.getShown());

        list.invokeOperation("thaw");
        // Closing with null return data runs no thaw.
        close(list.lastForm(), null);
        assertEquals(1, ops().size());

        // Bill 99 was never saved. The thaw still runs and is recorded after the empty-map close,
        // and its failure shows as a tip naming the missing record, followed by a refresh.
        list.select(1L, 99L);
        list.invokeOperation("thaw");
        close(list.lastForm(), Map.of());
        assertEquals(List.of("tip: thaw: psd_schedulebill 99 does not exist.", "refresh"), list.getShown().subList(2, 4));

        // Bill 2 is not overdue, so thaw runs at once with no date page and no options.
        list.select(2L);
        list.invokeOperation("thaw");
        assertEquals("thaw [2] {}", ops().get(2));
        assertEquals(List.of(THAWED, "refresh"), list.getShown().subList(4, 6));
    }

    @Test
    public void payRunsOnWholeBatchesAndRefreshes() {
        save(BILL, "id", 1L, "batchnum", "B1");
        save(BILL, "id", 2L, "batchnum", "B1");
        save(BILL, "id", 3L, "batchnum", "B2");
        save(BILL, "id", 4L);
        IFormView list = openBills();
        // Pay widens the selection to whole batches: bill 1 pulls in bill 2 of B1, while bill 4
        // has no batch and bill 3 of B2 stays out. Pay runs on 1, 4, 2 with batch size 0, and the
        // refresh operation after it runs on the original selection 1 and 4.
        list.select(1L, 4L);
        list.invokeOperation("pay");
        assertEquals(List.of("pay [1, 4, 2] {batchop_batchsize=0}", "refresh [1, 4] {}"), ops());
    }

    @Test
    public void trackDownAndUpOpenTheLinkedBillsThatStillExist() {
        // Bill 1 links pay bills 11 and 12 and a schebill row 13; only 11 and 13 exist as
        // cas_paybill records.
        save(BILL, "id", 1L, "entrys", rows(new Object[]{"e_billtype", "paybill", "e_payid", 11L},
                new Object[]{"e_billtype", "paybill", "e_payid", 12L}, new Object[]{"e_billtype", "schebill", "e_payid", 13L}));
        save(BILL, "id", 2L);
        save("cas_paybill", "id", 11L);
        save("cas_paybill", "id", 13L);
        IFormView list = openBills();
        list.select(1L);
        list.invokeOperation("trackdown");
        // Trackdown lists only the paybill link that exists, 11; unsaved 12 is left out.
        assertEquals(List.of(11L), listed(lastForm(list)));
        list.invokeOperation("trackup");
        // Trackup takes the schebill row, listing record 13.
        assertEquals(List.of(13L), listed(lastForm(list)));
        list.select(2L);
        list.invokeOperation("trackdown");
        // Bill 2 has no entries, so trackdown shows the no-data tip and opens no third page.
        assertEquals(List.of(NO_DATA), list.getShown());
        assertEquals(2, list.getForms().size());
    }

    @Test
    public void trackScheduleDealOpensOneProcessorOrTracesSeveral() {
        save("psd_schedealbill", "id", 50L);
        save("psd_schedealbill", "id", 51L);
        save(BILL, "id", 1L, "schedulstatus", "yetschedule", "schedealid", 50L);
        save(BILL, "id", 2L, "schedulstatus", "yetschedule", "schedealid", 51L);
        // Bill 3 records processor 51 but is unscheduled.
        save(BILL, "id", 3L, "schedulstatus", "noschedule", "schedealid", 51L);
        IFormView list = openBills();
        list.select(1L, 3L);
        // Bill 3 is unscheduled and is not counted, so the one processor 50 opens directly on
        // psd_schebillcalc with its id as KEY_PROCESSOR_ID.
        list.invokeOperation("trackscheduledeal");
        assertEquals("psd_schebillcalc", lastForm(list).getFormId());
        assertEquals(50L, lastForm(list).getCustomParam("KEY_PROCESSOR_ID"));
        list.select(1L, 2L);
        // Two scheduled bills with different processors give a list holding both, 50 and 51.
        list.invokeOperation("trackscheduledeal");
        assertEquals(List.of(50L, 51L), listed(lastForm(list)));
    }

    @Test
    public void changeDateOpensANewChangeDateBillForTheAcceptedBills() {
        save(BILL, "id", 1L);
        save(BILL, "id", 2L);
        IFormView list = openBills();
        // With bill 99 unsaved, the operation is recorded but no page opens.
        list.select(1L, 99L);
        list.invokeOperation("changedateop");
        assertTrue(list.getForms().isEmpty());
        list.select(1L, 2L);
        list.invokeOperation("changedateop");
        // Strict validation is on, and the new psd_changedatebill opens in add-new status with the
        // selected ids in schbillidlist.
        assertEquals("changedateop [1, 2] {strictvalidation=true}", ops().get(1));
        FormShowParameter form = lastForm(list);
        assertEquals("psd_changedatebill", form.getFormId());
        assertEquals(OperationStatus.ADDNEW.getValue(), form.getStatusValue());
        assertEquals(List.of(1L, 2L), form.getCustomParam("schbillidlist"));
    }

    @Test
    public void trackChangeDateOpensTheRecordedChangeDateBills() {
        // changedaterecordid holds change-date bill ids separated by commas.
        save(BILL, "id", 1L, "changedaterecordid", "21");
        save(BILL, "id", 2L, "changedaterecordid", "21,22");
        save(BILL, "id", 3L);
        save("psd_changedatebill", "id", 21L);
        save("psd_changedatebill", "id", 22L);
        IFormView list = openBills();
        list.select(1L);
        list.invokeOperation("trackchangedateop");
        // A single recorded id opens that change-date bill directly.
        assertEquals(21L, ((BillShowParameter) lastForm(list)).getPkId());

        list.select(2L);
        list.invokeOperation("trackchangedateop");
        // Two ids open a bos_listf7 lookup over psd_changedatebill limited to 21 and 22, and the
        // row chosen on close opens in view status.
        ListShowParameter lookUp = (ListShowParameter) lastForm(list);
        assertEquals(List.of("bos_listf7", "psd_changedatebill"), List.of(lookUp.getFormId(), lookUp.getBillFormId()));
        assertEquals(List.of(21L, 22L), listed(lookUp));
        ListSelectedRowCollection chosen = new ListSelectedRowCollection();
        chosen.add(new ListSelectedRow(22L));
        close(list.lastForm(), chosen);
        assertEquals(22L, ((BillShowParameter) lastForm(list)).getPkId());
        assertEquals(OperationStatus.VIEW.getValue(), lastForm(list).getStatusValue());

        // A bill with no recorded id and a selection of two bills each give a tip, and these two
        // tips are all that is shown.
        list.select(3L);
        list.invokeOperation("trackchangedateop");
        list.select(1L, 2L);
        list.invokeOperation("trackchangedateop");
        assertEquals(List.of("tip: \u65e0\u5173\u8054\u7684\u6539\u671f\u8bb0\u5f55\u3002",
                "tip: \u53ea\u80fd\u9009\u62e9\u4e00\u6761\u6570\u636e\u8054\u67e5\u6539\u671f\u8bb0\u5f55\u3002"), list.getShown());
    }

    @Test
    public void returnTakesTheWholeEntrustedPaymentAndRunsChargebackWithTheReason() {
        // Bills 1 and 2 are entrusted payments from the same cas_agentpay source 100, bill 3 is
        // plain, and bill 4 is entrusted from source 101.
        save(BILL, "id", 1L, "billno", "PS1", "isentrust", true, "sourcebilltype", "cas_agentpay", "sourcebillid", 100L);
        save(BILL, "id", 2L, "billno", "PS2", "isentrust", true, "sourcebilltype", "cas_agentpay", "sourcebillid", 100L);
        save(BILL, "id", 3L, "billno", "PS3");
        save(BILL, "id", 4L, "billno", "PS4", "isentrust", true, "sourcebilltype", "cas_agentpay", "sourcebillid", 101L);
        IFormView list = openBills();
        list.select(1L, 3L);
        // Mixing entrusted bill 1 with plain bill 3 gives an error naming PS1 and opens no page.
        list.clickItem("tblreturn");
        assertTrue(list.getShown().get(0).startsWith("error: ") && list.getShown().get(0).contains("PS1"));
        assertTrue(list.getForms().isEmpty());

        list.select(1L);
        list.clickItem("tblreturn");
        // The reason is asked for on a non-modal psd_schedulebill_return page.
        assertEquals("psd_schedulebill_return", lastForm(list).getFormId());
        assertEquals(ShowType.NonModal, lastForm(list).getOpenStyle().getShowType());
        close(list.lastForm(), "late");
        // The reason from the close runs chargeback on every bill of the same entrusted payment, 1
        // and 2 but not 4, with isEntrustChargeBack 1. The flag is gone from the page cache
        // afterwards.
        assertEquals(List.of("chargeback [1, 2] {backreason=late, isEntrustChargeBack=1}"), ops());
        assertNull(list.getPageCache().get("isEntrustChargeBack"));

        list.select(3L);
        list.clickItem("tblreturn");
        // A blank reason runs no chargeback. The next close with a reason runs chargeback on plain
        // bill 3 alone, with flag 0.
        close(list.lastForm(), " ");
        list.clickItem("tblreturn");
        close(list.lastForm(), "wrong");
        assertEquals(List.of("chargeback [1, 2] {backreason=late, isEntrustChargeBack=1}",
                "chargeback [3] {backreason=wrong, isEntrustChargeBack=0}"), ops());
    }

    @Test
    public void linksOpenTheLinkedBillsWhenTheUserMayViewThem() {
        // User 7 is the current user whose rights are granted below.
        RequestContext.get().setUserId("7");
        save(BILL, "id", 1L, "company", 100L, "sourcebilltype", "ap_payapply", "sourcebillid", 500L,
                "entrys", rows(new Object[]{"e_billtype", "paybill", "e_payid", 11L}));
        save(BILL, "id", 2L, "company", 100L, "ebankpayid", 77L, "entrys", rows(new Object[]{"e_billtype", "paybill", "e_payid", 11L},
                new Object[]{"e_billtype", "paybill", "e_payid", 12L}));
        save("ap_payapply", "id", 500L);
        save("cas_paybill", "id", 11L);
        save("cas_paybill", "id", 12L);
        save("bei_bankpaybill", "id", 77L);
        IFormView list = openBills();
        // The source bill link opens ap_payapply 500 even though no right on it was granted.
        list.clickHyperLink("sourcebillnumber", 1L);
        assertEquals(List.of("ap_payapply", 500L), List.of(lastForm(list).getFormId(), ((BillShowParameter) lastForm(list)).getPkId()));

        list.clickHyperLink("paybillno", 1L);
        // Before the grants, both the pay bill link and the bank pay link show errors instead of
        // opening.
        list.clickHyperLink("ebankpayno", 2L);
        assertEquals(2, list.getShown().size());
        assertTrue(list.getShown().stream().allMatch(s -> s.startsWith("error: ")));
        // Grants view right in org 100, the company of both bills.
        Host.grant(7L, 100L, "cas_paybill", VIEW);
        Host.grant(7L, 100L, "bei_bankpaybill", VIEW);
        // One linked pay bill opens as a bill, and two open as a list of 11 and 12.
        list.clickHyperLink("paybillno", 1L);
        assertEquals(List.of("cas_paybill", 11L), List.of(lastForm(list).getFormId(), ((BillShowParameter) lastForm(list)).getPkId()));
        list.clickHyperLink("paybillno", 2L);
        assertEquals(List.of(11L, 12L), listed(lastForm(list)));
        list.clickHyperLink("ebankpayno", 2L);
        assertEquals(77L, ((BillShowParameter) lastForm(list)).getPkId());
        // Bill 1 has no ebankpayid, so the no-data tip is shown as the third message.
        list.clickHyperLink("ebankpayno", 1L);
        assertEquals(NO_DATA, list.getShown().get(2));
    }

    @Test
    public void unitTestRunsTransferThenDiffSplitOnTheBillsThatQualify() {
        IFormView list = openBills();
        // With no bills saved, only the unittest operation itself is recorded.
        list.invokeOperation("unittest");
        assertEquals(List.of("unittest [] {}"), ops());
        // Only bill 1, scheduled with a past expected date and scheamt equal to applyamt, goes to
        // transnext. Only bill 2, scheduled with a future date and scheamt below applyamt, goes to
        // diffsplit. Unscheduled bill 3 goes to neither.
        save(BILL, "id", 1L, "schedulstatus", "yetschedule", "expectdate", day(-1), "scheamt", BigDecimal.TEN, "applyamt", BigDecimal.TEN);
        save(BILL, "id", 2L, "schedulstatus", "yetschedule", "expectdate", day(3), "scheamt", BigDecimal.ONE, "applyamt", BigDecimal.TEN);
        save(BILL, "id", 3L, "schedulstatus", "noschedule", "expectdate", day(-1), "scheamt", BigDecimal.ONE, "applyamt", BigDecimal.TEN);
        list.invokeOperation("unittest");
        assertEquals(List.of("unittest [] {}", "transnext [1] {}", "diffsplit [2] {}"), ops().subList(1, 4));
    }

    @Test
    public void plainOperationsRefreshTheList() {
        IFormView list = openBills();
        list.invokeOperation("mergepaysche");
        list.invokeOperation("delete");
        // Each operation shows a refresh, yet only one refresh operation is recorded, after both.
        assertEquals(List.of("refresh", "refresh"), list.getShown());
        assertEquals(List.of("mergepaysche [] {}", "delete [] {}", "refresh [] {}"), ops());
    }

    @Test
    public void startScheduleMakesAProcessorAndOpensItsCalcPage() {
        RequestContext.get().setUserId("7");
        Host.grant(7L, 100L, "psd_schedealbill", VIEW);
        // ontimesche is on for org 100 and off for org 200.
        Host.setParameter("psd", 100L, "ontimesche", true);
        Host.setParameter("psd", 200L, "ontimesche", false);
        save(BILL, "id", 1L, "billno", "PS1", "company", 100L, "schedulstatus", "noschedule", "expectdate", day(1));
        save(BILL, "id", 2L, "billno", "PS2", "company", 100L, "schedulstatus", "noschedule", "expectdate", day(5));
        save(BILL, "id", 3L, "billno", "PS3", "company", 200L, "schedulstatus", "noschedule", "expectdate", day(2));
        save(BILL, "id", 4L, "billno", "PS4", "company", 200L, "schedulstatus", "noschedule", "expectdate", day(4));
        IFormView list = openBills();
        list.select(1L, 2L);
        // startsche runs with batch size 0 and puts both org-100 bills into one processor, marks
        // them scheduled, and opens its calc page with a refresh shown.
        list.invokeOperation("startsche");
        assertEquals("startsche [1, 2] {batchop_batchsize=0}", ops().get(0));
        Object processorId = stored(BILL, 2L).get("schedealid");
        assertEquals(List.of("yetschedule", processorId), List.of(stored(BILL, 1L).get("schedulstatus"), stored(BILL, 1L).get("schedealid")));
        // With ontimesche on, the org-100 processor has no start date.
        assertNull(stored("psd_schedealbill", processorId).get("startdate"));
        assertEquals("psd_schebillcalc", lastForm(list).getFormId());
        assertEquals(processorId, lastForm(list).getCustomParam("KEY_PROCESSOR_ID"));
        assertEquals(List.of("refresh"), list.getShown());

        list.select(3L, 4L);
        // With ontimesche off, org 200's processor is a non-draft fund processor spanning bill 3's
        // to bill 4's expected date.
        list.invokeOperation("startfund");
        Object fundProcessorId = stored(BILL, 3L).get("schedealid");
        assertEquals(List.of(100L, 200L, true, false, stored(BILL, 3L).get("expectdate"), stored(BILL, 4L).get("expectdate")),
                List.of(stored("psd_schedealbill", processorId).get("org"), stored("psd_schedealbill", fundProcessorId).get("org"),
                        stored("psd_schedealbill", fundProcessorId).get("isfund"), stored("psd_schedealbill", fundProcessorId).get("isdraft"),
                        stored("psd_schedealbill", fundProcessorId).get("startdate"), stored("psd_schedealbill", fundProcessorId).get("enddate")));
        // User 7 has no view right in org 200, so the NO_RIGHT message shows, the calc page stays
        // closed and only one page is open.
        assertEquals(List.of(NO_RIGHT, "refresh"), list.getShown().subList(1, 3));
        assertEquals(1, list.getForms().size());
    }

    @Test
    public void startScheduleShowsWhyItCouldNotMakeAProcessor() {
        Host.setParameter("psd", 100L, "ontimesche", true);
        save(BILL, "id", 1L, "billno", "PS1", "company", 100L, "schedulstatus", "yetschedule");
        save(BILL, "id", 2L, "billno", "PS2", "company", 100L, "schedulstatus", "yetschedule");
        IFormView list = openBills();
        list.select(1L);
        list.invokeOperation("startsche");
        list.select(1L, 2L);
        list.invokeOperation("startdraft");
        String one = "\u4ed8\u6b3e\u6392\u7a0b\u5355\u201cPS1\u201d\u4e0d\u662f\u672a\u6392\u7a0b\u72b6\u6001\uff0c\u4e0d\u80fd\u6392\u7a0b\u3002";
        String two = one.replace("PS1", "PS2");
        // Each bill not in the unscheduled state adds one message. A single message has no
        // trailing separator, while two are each followed by a semicolon.
        assertEquals(List.of("error: " + one, "error: " + one + ";" + two + ";"), list.getShown());
        // Neither refusal opens a page.
        assertTrue(Host.page(list.getPageId()).getForms().isEmpty());
    }

    @Test
    public void afreshScheduleSchedulesTheCopiesAndTheirBatchAndClearsTheSourceBatch() {
        RequestContext.get().setUserId("7");
        Host.grant(7L, 100L, "psd_schedealbill", VIEW);
        // Bill 11 copies bill 1 (sourcescheduleid 1) in batch B2, and bill 12 shares B2 without a
        // source link.
        save(BILL, "id", 1L, "company", 100L, "batchnum", "B1", "schedulstatus", "yetschedule", "expectdate", day(3));
        save(BILL, "id", 2L, "company", 100L, "batchnum", "B1", "schedulstatus", "noschedule", "expectdate", day(4));
        save(BILL, "id", 11L, "company", 100L, "sourcescheduleid", 1L, "batchnum", "B2", "schedulstatus", "noschedule");
        save(BILL, "id", 12L, "batchnum", "B2", "schedulstatus", "noschedule");
        IFormView list = openBills();
        list.select(1L);
        // afreshfund runs with batch size 0 and strict validation, and puts copy 11 and its batch
        // mate 12 into one processor.
        list.invokeOperation("afreshfund");
        assertEquals("afreshfund [1] {batchop_batchsize=0, strictvalidation=true}", ops().get(0));
        Object processorId = stored(BILL, 11L).get("schedealid");
        assertEquals(processorId, stored(BILL, 12L).get("schedealid"));
        // That processor is a fund processor whose start and end dates both equal bill 1's
        // expected date.
        assertEquals(List.of(true, stored(BILL, 1L).get("expectdate"), stored(BILL, 1L).get("expectdate")),
                List.of(stored("psd_schedealbill", processorId).get("isfund"), stored("psd_schedealbill", processorId).get("startdate"),
                        stored("psd_schedealbill", processorId).get("enddate")));
        assertEquals(processorId, lastForm(list).getCustomParam("KEY_PROCESSOR_ID"));
        // Batch B1 is cleared on bill 1 and on its batch mate 2.
        assertEquals(List.of("", ""), List.of(stored(BILL, 1L).getString("batchnum"), stored(BILL, 2L).getString("batchnum")));
        assertEquals(List.of("success: \u91cd\u65b0\u6392\u7a0b\u64cd\u4f5c\u5df2\u6210\u529f\u5b8c\u6210\u3002", "refresh"), list.getShown());
    }

    @Test
    public void afreshScheduleRollsBackWhenNoProcessorCanBeMade() {
        save(BILL, "id", 1L, "company", 100L, "schedulstatus", "noschedule", "expectdate", day(3));
        // Copy 11 of bill 1 is already scheduled, while bill 12 copies another bill.
        save(BILL, "id", 11L, "billno", "PS11", "sourcescheduleid", 1L, "schedulstatus", "yetschedule");
        save(BILL, "id", 12L, "sourcescheduleid", 5L);
        IFormView list = openBills();
        list.select(1L);
        list.invokeOperation("afreshsche");
        // The error names PS11 and bill 1 ends as yetschedule. Copy 11 is removed, the unrelated
        // bill 12 remains, and no page opens.
        assertTrue(list.getShown().get(0).startsWith("error: ") && list.getShown().get(0).contains("PS11"));
        assertEquals("yetschedule", stored(BILL, 1L).get("schedulstatus"));
        assertNull(stored(BILL, 11L));
        assertEquals(12L, stored(BILL, 12L).get("id"));
        assertTrue(list.getForms().isEmpty());
    }
}
