/* Stand-in of the form platform (see README): every bill's lookup list is the platform's "bos_listf7". */
package kd.bos.form;

public class FormMetadataCache {
    public static FormConfig getListFormConfig(String formId) {
        return new FormConfig("bos_listf7");
    }
}
