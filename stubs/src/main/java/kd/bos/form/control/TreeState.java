// Stand-in for the Kingdee Cosmic platform: what is selected, ticked and focused in a tree control.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

public class TreeState {
    private final List<String> selected;
    private final List<String> checked;
    private final TreeNode focus;

    public TreeState(List<String> selected, List<String> checked, TreeNode focus) {
        this.selected = new ArrayList<>(selected);
        this.checked = new ArrayList<>(checked);
        this.focus = focus;
    }

    public List<String> getSelectedNodeId() {
        return selected;
    }

    public List<String> getCheckedNodeIds() {
        return checked;
    }

    public Map<String, Object> getFocusNode() {
        if (focus == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", focus.getId());
        map.put("parentid", focus.getParentid());
        map.put("text", focus.getText());
        map.put("isParent", focus.getChildren() != null && !focus.getChildren().isEmpty());
        return map;
    }
}
