package com.evnevex.databox;

import com.evnevex.datasource.RMCondition;
import com.evnevex.datasource.RMConditionList;
import com.evnevex.datasource.RMProperty;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A condition builder for a query: pick a property, an operator and a value, and Apply sets the owner's condition.
 */
public class RMQueryBuilderPane extends JPanel {

    // The owner
    Owner                   _owner;

    // The properties offered (same order as the property combo box)
    List <RMProperty>       _props = new ArrayList();

    // The property, operator and value widgets
    JComboBox               _propBox = new JComboBox();
    JComboBox               _opBox = new JComboBox(new RMCondition.Operator[] { RMCondition.Operator.Equals,
        RMCondition.Operator.Contains, RMCondition.Operator.StartsWith, RMCondition.Operator.EndsWith,
        RMCondition.Operator.Like, RMCondition.Operator.GreaterThan, RMCondition.Operator.LessThan,
        RMCondition.Operator.Before, RMCondition.Operator.After, RMCondition.Operator.Empty });
    JTextField              _valueText = new JTextField(12);

    // The label showing the current condition
    JLabel                  _conditionLabel = new JLabel();

    /**
     * The object whose condition this pane edits.
     */
    public interface Owner {

        /** Returns the properties a condition can test. */
        public List <? extends RMProperty> getProperties();

        /** Returns the current condition. */
        public RMCondition getCondition();

        /** Sets the condition. */
        public void setCondition(RMCondition aCondition);
    }

    /**
     * Creates a query builder pane.
     */
    public RMQueryBuilderPane()
    {
        super(new BorderLayout());
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton apply = new JButton("Apply");
        _valueText.setName("ValueText"); apply.setName("ApplyButton");
        row.add(_propBox); row.add(_opBox); row.add(_valueText); row.add(apply);
        add(row, BorderLayout.NORTH);
        add(_conditionLabel, BorderLayout.CENTER);
        apply.addActionListener(e -> apply());
        _valueText.addActionListener(e -> apply());
    }

    /**
     * Sets the owner and loads its properties and condition.
     */
    public void setOwner(Owner anOwner)
    {
        _owner = anOwner;
        _props.clear(); _propBox.removeAllItems();
        List <? extends RMProperty> props = anOwner.getProperties();
        if(props!=null) for(RMProperty prop : props) { _props.add(prop); _propBox.addItem(prop.getName()); }
        resetUI();
    }

    /**
     * Sets the owner condition from the selected property, operator and value.
     */
    void apply()
    {
        int index = _propBox.getSelectedIndex();
        if(_owner==null || index<0) { Toolkit.getDefaultToolkit().beep(); return; }
        RMProperty prop = _props.get(index);
        RMCondition.Operator op = (RMCondition.Operator)_opBox.getSelectedItem();
        String text = _valueText.getText();

        // Text operators take the text, Empty takes nothing, others take the value in the property's type
        boolean textOp = op==RMCondition.Operator.Contains || op==RMCondition.Operator.StartsWith ||
            op==RMCondition.Operator.EndsWith || op==RMCondition.Operator.Like;
        Object value = op==RMCondition.Operator.Empty? null : textOp? text : prop.convertValue(text);
        _owner.setCondition(new RMCondition(prop, op, value));
        resetUI();
    }

    /**
     * Shows the owner's current condition.
     */
    void resetUI()
    {
        RMCondition condition = _owner!=null? _owner.getCondition() : null;
        _conditionLabel.setText("Condition: " + (condition!=null? getString(condition) : "none (all rows)"));
    }

    /**
     * Returns a condition as text, like "Name Contains a".
     */
    static String getString(RMCondition aCondition)
    {
        // Compound condition: the parts joined by their operators
        if(aCondition instanceof RMConditionList) { RMConditionList list = (RMConditionList)aCondition;
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<list.getConditionCount(); i++) {
                if(i>0) sb.append(' ').append(list.getOperator(i)).append(' ');
                sb.append('(').append(getString(list.getCondition(i))).append(')');
            }
            return sb.toString();
        }

        // Simple condition
        Object left = aCondition.getLeftSide(), right = aCondition.getRightSide();
        String leftString = left instanceof RMProperty? ((RMProperty)left).getName() : String.valueOf(left);
        return leftString + " " + aCondition.getOperator() + (right!=null? " " + right : "");
    }

}
