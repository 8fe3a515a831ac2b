/*
 * Tests whether a user holds full org-dimension permission in any of a fixed set of app ids, via
 * PermissionServiceHelper.
 */
package kd.eafc.syset.utils;

import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 档案模块和专辑 appId
 */
public class UserGroupFormUtil {


	private static final String[] ARCHIVE_APP_IDS = {
			"2KV=M326189C","2K1DLMQ64NKC","2K1EHHZ32ANM","2K1EO3T=JX7=","2K1F+9Y=5FYJ","2K1EKLCJS4++","2K1EZ/E6HUW9"
	};


	/**
	 * 判断用户是否拥有档案模块任意一个应用的全部组织维度权限
	 * @param userId 用户ID
	 * @return 是否拥有档案模块权限
	 */
	public static boolean isArchiveUser(Long userId) {
		// Ids are tried in array order and the loop returns at the first full grant; false means
		// none granted it.
		for (String appId : ARCHIVE_APP_IDS) {
			HasPermDimObjResult dimOrg = PermissionServiceHelper.getHasPermDimObjs(userId, appId, "DIM_ORG");
			if (dimOrg.hasAllDimObjPerm()) {
				return true;
			}
		}
		return false;
	}

}
