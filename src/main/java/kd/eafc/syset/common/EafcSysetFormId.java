/*
 * Holds three form identifier strings, each beginning with the eafc_ prefix.
 */
package kd.eafc.syset.common;

public class EafcSysetFormId {
	public static final String EAFC_ORG_TREE="eafc_org_tree";
	public static final String EAFC_ORG_EDIT="eafc_org_edit";
	public static final String EAFC_ORG="eafc_arc_org";


}
