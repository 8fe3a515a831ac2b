/*
 * Keeps the rows of the "eafc_entryentity" card entry on one form consistent with each row's
 * attribute type, working through the form plugin and data model given to the constructor.
 * formatEntry and lockEntry hide or disable child fields, and recoverEntry shows them again.
 * bringValue fills the display columns from the stored eafc_fixval, and initDefaultValueFormEntry
 * resets a row. rebuildCodeRuleSeq renumbers the labels, and setRowObj copies fixed columns into a
 * row. The static getFixText walks entity metadata recursively to render a dotted property path.
 */
package kd.eafc.syset.utils;

import java.util.List;
import java.util.Optional;

import kd.bos.coderule.newedit.NumberUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.eafc.common.constant.syset.EafcCustomArcnumberConstant;
import kd.eafc.common.enums.customarc.CustomArcMetaEnums;
import kd.eafc.common.util.FieldUtil;
import kd.eafc.common.util.QueryUtil;
import kd.eafc.common.util.StringUtil;

public class ArcNumberUtil {
		
	private AbstractFormPlugin formPlugin;
	private IDataModel dataModel;
	
	/**
	 * Built once from the same plugin and model and used by bringValue; initDefaultValueFormEntry
	 * builds its own instance instead.
	 */
	private FieldUtil fieldUtil;
	
	//单据编号规则设置页签上需要克隆的列
    private static String[] ENTRY_PROPTRYS =
            {"eafc_labelapnum", "eafc_attributetype", "eafc_splitsign", "eafc_serialbasis", "eafc_fixval",
                    "eafc_fixval_show", "eafc_fixval_set", "eafc_format", "eafc_length", "eafc_initial"};

	/**
	 * Marker on a segment label flagging it as required; lockEntry tests for it and
	 * rebuildCodeRuleSeq carries it over when rewriting labels.
	 */
	public static final String MUST_LABEL_TAB = "(必选)";
    public static final String MUST_NO_MODIFY_TAB = "必选编码段不可改!";

    public ArcNumberUtil(AbstractFormPlugin formPlugin, IDataModel dataModel) {
        this.formPlugin = formPlugin;
        this.dataModel = dataModel;
        this.fieldUtil = new FieldUtil(formPlugin, dataModel);
    }
    
    /**
     * Shows every child field that formatEntry can hide, so calling it before formatEntry lets a
     * row whose type changed start fully visible instead of keeping fields hidden for an earlier
     * type.
     */
    public void recoverEntry(int entryNo,boolean isCreateNewData) {
    	CardEntry cardEntry = this.formPlugin.getControl("eafc_entryentity");
    	cardEntry.setChildVisible(true, entryNo, new String[] { "fpy_num_fix", "eafc_fixval_show","eafc_fixval_set","eafc_serialbasis","eafc_format","eafc_length","eafc_initial"});	
    }
    
    /**
     * For each row index in indexList, derives eafc_fixval_show and/or eafc_fixval_set from that
     * row's eafc_fixval by attributeType; it writes nothing without a selected eafc_custom_numtree
     * or for a type outside the four branches.
     */
    public void bringValue(String attributeType,List<Integer> indexList,boolean isCreateData) {
    	DynamicObject customTree = (DynamicObject) dataModel.getValue("eafc_custom_numtree");
		if (customTree == null){
			return;
		}
    	if( EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue().equals(attributeType)) {
    		for (int i = 0; i < indexList.size(); i++) {
    			Integer rowIndex = indexList.get(i);
    			String fixVal = (String) dataModel.getValue("eafc_fixval", rowIndex);
    			String arcMetaType = customTree.getString("eafc_arcmeta_type");
    			// Here the stored value is an enum number, matched against the entries for the
    			// tree's eafc_arcmeta_type; the match's name is shown, and a blank type or no
    			// match leaves the row unchanged.
    			if (StringUtil.isNotBlank(arcMetaType)) {
    				List<CustomArcMetaEnums> enumsByType = CustomArcMetaEnums.getEnumsByType(arcMetaType);
    				Optional<CustomArcMetaEnums> findFirst = enumsByType.stream().filter(item->fixVal.equals(item.getNumber())).findFirst();
    				if(findFirst.isPresent()) {
    					CustomArcMetaEnums first = findFirst.get();
    					fieldUtil.setFieldValue("eafc_fixval_show", first.getName(), rowIndex);
    				}
    			}
    		}
    		
    	}else if (EafcCustomArcnumberConstant.Attributetype.VAR_7.getValue().equals(attributeType)){
    		for (int i = 0; i < indexList.size(); i++) {
    			Integer rowIndex = indexList.get(i);
    			String fixVal = (String) dataModel.getValue("eafc_fixval", rowIndex);
    			fieldUtil.setFieldValue("eafc_fixval_set", fixVal, rowIndex);
    		}
    	}else if (EafcCustomArcnumberConstant.Attributetype.VAR_5.getValue().equals(attributeType)) {
    		DynamicObjectCollection businessMult = (DynamicObjectCollection) dataModel.getValue("eafc_business_mult");
    		// Without a business entry there is no form metadata to resolve paths against, so
    		// every row is left unchanged.
    		if (businessMult == null || businessMult.isEmpty()) {
    			return;
    		}
    		List<DynamicObject> businessList = QueryUtil.mulDynamicCollectionConvertDynamicObjectArr(businessMult);
    		// Only the first business entry is used; its eafc_billid names the entity whose
    		// metadata resolves each row's dotted path.
    		DynamicObject business = businessList.get(0);
    		String busFormId = business.getString("eafc_billid");
    		MainEntityType busFormType = EntityMetadataCache.getDataEntityType(busFormId);
    		
    		for (int i = 0; i < indexList.size(); i++) {
    			Integer rowIndex = indexList.get(i);
    			String fixVal = (String) dataModel.getValue("eafc_fixval", rowIndex);
    			if (!StringUtil.isBlank(fixVal)) {
    				String text = "";
    				// Starts the walk at segment 0 and renders at most five segments, while
    				// eafc_fixval_set keeps the raw path.
    				text = getFixText(busFormType, fixVal, 0, 5);
    				fieldUtil.setFieldValue("eafc_fixval_show", text, rowIndex);
    				fieldUtil.setFieldValue("eafc_fixval_set", fixVal, rowIndex);
    			}
    		}
    		
    	
    	}else if (EafcCustomArcnumberConstant.Attributetype.VAR_6.getValue().equals(attributeType)) {
    		// Handled exactly like the VAR_5 branch: first business entry, five-level limit, blank
    		// rows skipped.
    		DynamicObjectCollection businessMult = (DynamicObjectCollection) dataModel.getValue("eafc_business_mult");
    		if (businessMult == null || businessMult.isEmpty()) {
    			return;
    		}
    		List<DynamicObject> businessList = QueryUtil.mulDynamicCollectionConvertDynamicObjectArr(businessMult);
    		DynamicObject business = businessList.get(0);
    		String busFormId = business.getString("eafc_billid");
    		MainEntityType busFormType = EntityMetadataCache.getDataEntityType(busFormId);

    		for (int i = 0; i < indexList.size(); i++) {
    			Integer rowIndex = indexList.get(i);
    			String fixVal = (String) dataModel.getValue("eafc_fixval", rowIndex);
    			if (!StringUtil.isBlank(fixVal)) {
    				String text = "";
    				text = getFixText(busFormType, fixVal, 0, 5);
    				fieldUtil.setFieldValue("eafc_fixval_show", text, rowIndex);
    				fieldUtil.setFieldValue("eafc_fixval_set", fixVal, rowIndex);
    			}
    		}

    	}
    }
    
	/**
	 * Renders the segment at index and, recursively, the rest. Example: "org.name", org a
	 * BasedataProp labelled Org: index 0 gives "Org(org)" plus "." since a segment follows, then
	 * recursion into the base entity gives "Name(name)", so the result is "Org(org).Name(name)".
	 */
	private static String getFixText(DynamicObjectType busFormType, String fixVal, int index, int maxLevel) {
		StringBuilder text = new StringBuilder();
		String[] fixValArr = fixVal.split("\\.");
		// Depth cap: with maxLevel 5 and a seven-part path, segments 0 to 4 are rendered, the
		// fifth keeps its trailing dot, and the call for index 5 returns "".
		if(maxLevel <= index) {
			return "";
		}
		if (fixValArr.length==index) {
			return "";
		}
		String currFixVal = fixValArr[index];
		DynamicProperty property = busFormType.getProperty(currFixVal);
		String propName = property.getName();
		LocaleString displayName = property.getDisplayName();
		if (displayName != null) {
			text.append(displayName.getLocaleValue()).append("(").append(propName).append(")");
		} else {
			text.append("无名称").append("(").append(propName).append(")");
		}
		if (index < fixValArr.length - 1) {
			text.append(".");
		}
		int indexSec = index+1;
		
		// Recursion continues only through base-data and entry properties, into the type holding
		// the next segment; otherwise later segments are dropped though the dot is already
		// appended.
		if (fixValArr.length > indexSec) {
			if (property instanceof BasedataProp) {
                String baseEntityId = ((BasedataProp)property).getBaseEntityId();
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
                text.append(getFixText(dataEntityType, fixVal, indexSec,maxLevel));
            } else if (property instanceof EntryProp) {
                DynamicObjectType dataEntityType = ((EntryProp)property).getDynamicCollectionItemPropertyType();
                text.append(getFixText(dataEntityType, fixVal, indexSec,maxLevel));  
            } 
		}
		return text.toString();
	}
	/**
	 * Resolves the entity type by name and creates an empty object of it only to read that type's
	 * property collection.
	 */
	private DataEntityPropertyCollection getProperties(String dtName) {
		// 根据元数据类型创建对应数据包，再通过创建好的数据包获取属性
		DynamicObjectType dt = EntityMetadataCache.getDataEntityType(dtName);
		DynamicObject dynaObj = new DynamicObject(dt);
		return dynaObj.getDataEntityType().getProperties();
	}
    
    /**
     * Disables split sign and serial basis only for a VAR_1 row whose label carries the required
     * marker; it never re-enables them.
     */
    public void lockEntry(int entryNo,String fieldLabel,String attributetype) {
    	CardEntry cardEntry = this.formPlugin.getControl("eafc_entryentity");
    	if (StringUtil.isNotBlank(fieldLabel) && fieldLabel.contains(MUST_LABEL_TAB)
                && EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue().equals(attributetype)) {
    		cardEntry.setChildEnable(false, entryNo, new String[] {"eafc_splitsign","eafc_serialbasis"});
        }
    }
    
    /**
     * Hides fields that do not apply to the row's type; it only hides, so earlier hiding persists
     * unless recoverEntry runs first, and VAR_2 or unknown types hide nothing.
     */
    public void formatEntry(int entryNo,String numTreeNum,String fixVal,String attributetype) {
    	CardEntry cardEntry = this.formPlugin.getControl("eafc_entryentity");
		if (EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue().equals(attributetype)) {
			// The three listed values keep eafc_length and eafc_initial visible; VAR_BOX_NUM_12
			// under tree SYS_005 or SYS_007 keeps fpy_num_fix visible; every other value hides
			// both groups.
			if (!CustomArcMetaEnums.VAR_ARC_VOLUME_12.getNumber().equals(fixVal) 
					&& !CustomArcMetaEnums.VAR_ARC_VOLUME_13.getNumber().equals(fixVal) 
					&& !CustomArcMetaEnums.VAR_ARC_FILE_8.getNumber().equals(fixVal)) {
				if (CustomArcMetaEnums.VAR_BOX_NUM_12.getNumber().equals(fixVal) 
						&& ("SYS_005".equals(numTreeNum) || "SYS_007".equals(numTreeNum))) {
					cardEntry.setChildVisible(false, entryNo, new String[] { "eafc_fixval_set","eafc_format","eafc_length","eafc_initial"});
				} else {
					cardEntry.setChildVisible(false, entryNo, new String[] { "fpy_num_fix","eafc_fixval_set","eafc_format","eafc_length","eafc_initial"});
				}
			} else {
				cardEntry.setChildVisible(false, entryNo, new String[] { "fpy_num_fix", "eafc_fixval_set","eafc_format"});
			}
		} else if (EafcCustomArcnumberConstant.Attributetype.VAR_2.getValue().equals(attributetype)) {
			
		} else if (EafcCustomArcnumberConstant.Attributetype.VAR_3.getValue().equals(attributetype)) {
			cardEntry.setChildVisible(false, entryNo,
					new String[] { "fpy_num_fix", "eafc_fixval_set", "eafc_fixval_show", "eafc_length", "eafc_initial" });
		} else if (EafcCustomArcnumberConstant.Attributetype.VAR_4.getValue().equals(attributetype)) {
			cardEntry.setChildVisible(false, entryNo,
					new String[] { "fpy_num_fix", "eafc_fixval_set", "eafc_fixval_show","eafc_serialbasis","eafc_format" });
		} else if (EafcCustomArcnumberConstant.Attributetype.VAR_5.getValue().equals(attributetype)) {
			cardEntry.setChildVisible(false, entryNo,
					new String[] { "fpy_num_fix", "eafc_fixval_set", "eafc_format", "eafc_length", "eafc_initial" });
		} else if (EafcCustomArcnumberConstant.Attributetype.VAR_6.getValue().equals(attributetype)) {
			cardEntry.setChildVisible(false, entryNo, new String[] { "fpy_num_fix", "eafc_fixval_set", "eafc_length", "eafc_initial" });
		}else if (EafcCustomArcnumberConstant.Attributetype.VAR_7.getValue().equals(attributetype)) {
			cardEntry.setChildVisible(false, entryNo,new String[] { "fpy_num_fix", "eafc_fixval_show","eafc_format", "eafc_length", "eafc_initial"});
		}
    }
    
    
    public void initDefaultValueFormEntry(int entryNo,String numTreeNum,boolean isCreateNewData) {
    	FieldUtil fieldUtil = new FieldUtil(formPlugin,dataModel,isCreateNewData);
		// Only rows under tree numbers SYS_001 or SYS_002 get their type forced to VAR_1; other
		// rows keep their type while the value columns below are cleared.
		if ("SYS_001".equals(numTreeNum)||"SYS_002".equals(numTreeNum)) {
			fieldUtil.setFieldValue("eafc_attributetype", EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue(), entryNo);
		}
		fieldUtil.setFieldValue("eafc_fixval", "", entryNo);
		fieldUtil.setFieldValue("eafc_initial", 0, entryNo);
		fieldUtil.setFieldValue("eafc_format", "", entryNo);
		fieldUtil.setFieldValue("eafc_length", 0, entryNo);
		fieldUtil.setFieldValue("eafc_fixval_set", "", entryNo);
		fieldUtil.setFieldValue("eafc_fixval_show", "", entryNo);
		fieldUtil.setFieldValue("eafc_serialbasis",  EafcCustomArcnumberConstant.Serialbasis.VAR_2.getValue(), entryNo);
		fieldUtil.setFieldValue("eafc_splitsign", "", entryNo);
    }
    
    /**
     * 重建各编码段标签的名称
     */
    public void rebuildCodeRuleSeq() {
        // Relabels rows by position: row i gets the format result for toChinese(i + 1) plus a
        // space, e.g. index 0 passes "1"; the old label is read first so the required marker is
        // re-appended.
        int rowCount = this.dataModel.getEntryRowCount("eafc_entryentity");
        if (rowCount > 0) {
            for (int i = 0; i < rowCount; i++) {
                String label = String.format(
                    ResManager.loadKDString("编码%1$s段", "PageChangeEntryPlugin_5", "bos-coderule", new Object[0]),
                    NumberUtil.toChinese(i + 1 + ""))
                    + " ";
                final String value = (String) this.dataModel.getValue("eafc_labelapnum", i);
                if (StringUtil.contains(value, MUST_LABEL_TAB)) {
                    label += MUST_LABEL_TAB;
                }
                this.dataModel.setValue("eafc_labelapnum", label, i);
            }
        }
    }

    /**
     * Copies each ENTRY_PROPTRYS column from task into row seq between beginInit and endInit, then
     * updateView refreshes the card entry to show them.
     */
    public void setRowObj(IFormView view, DynamicObject task, int seq) {
        this.dataModel.beginInit();
        for (String entryKey : ENTRY_PROPTRYS) {
        	this.dataModel.setValue(entryKey, task.get(entryKey), seq);
        }
        this.dataModel.endInit();
        view.updateView("eafc_entryentity");
    }
}
