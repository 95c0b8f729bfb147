package com.evnevex.swing.helpers;

import com.evnevex.base.RMMethodUtils;
import com.evnevex.swing.Ribs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Ribs helper for JTree: sends the selection (and double clicks) as "SelectedValue", the selected node.
 */
public class JTreeHpr extends JComponentHpr {

/**
 * Override to send selection changes and double clicks.
 */
public void initInstance(Object anObj)
{
    super.initInstance(anObj);
    JTree tree = (JTree)anObj;
    tree.addTreeSelectionListener(e -> sendAspectChange(tree, "SelectedValue", null));
    tree.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent anEvent) {
            if(anEvent.getClickCount()==2) sendAspectChange(tree, "SelectedValue", anEvent); } });
}

/**
 * Override to add SelectedValue.
 */
protected void getAspects(Object anObj, List <String> aList)
{
    aList.add("SelectedValue");
    super.getAspects(anObj, aList);
}

/**
 * Override to map Value to SelectedValue.
 */
public String getAspectMapped(Object anObj, String anAspect)
{
    return anAspect.equals("Value")? "SelectedValue" : super.getAspectMapped(anObj, anAspect);
}

/**
 * Reloads the tree after its model's structure changed, keeping expanded nodes and selection (without sending
 * actions). The model is told with its fireTreeStructureChanged() (the site tree's model has one).
 */
public static void reloadTree(JTree aTree)
{
    TreeModel model = aTree.getModel();
    Enumeration<TreePath> expanded = aTree.getExpandedDescendants(new TreePath(model.getRoot()));
    TreePath selection[] = aTree.getSelectionPaths();
    boolean old = Ribs.setSendActionDisabled(true);
    RMMethodUtils.invoke(model, "fireTreeStructureChanged");
    while(expanded!=null && expanded.hasMoreElements()) aTree.expandPath(expanded.nextElement());
    aTree.setSelectionPaths(selection);
    Ribs.setSendActionDisabled(old);
}

}
