// Stand-in for the Kingdee Cosmic platform: org services.
package kd.bos.org.api;

import java.util.Map;

import kd.bos.org.model.OrgTreeParam;

public interface IOrgService {
    Map<String, Object> getTreeRootNodeMapById(OrgTreeParam param);
}
