package com.evnevex.binder;

import com.evnevex.swing.Ribs;

import java.util.Arrays;
import java.util.stream.IntStream;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * The selection of a list of objects (the binder's remapped objects): a selection mode, whether the selection may be
 * empty, and a javax.swing.ListSelectionModel that lists and tables bound to the binder share.
 */
public class RMListSelectionModel implements Cloneable {

    // The selection mode
    SelectionMode               _mode = SelectionMode.Single;
    
    // Whether the selection may be empty while there are objects
    boolean                     _allowEmpty = true;
    
    // The Swing selection model that holds the selected indexes
    DefaultListSelectionModel   _lsm = new DefaultListSelectionModel();

    /** The selection modes. SelectAll always selects every object. */
    public enum SelectionMode { Single, MultipleInterval, SelectAll }

    /**
     * Creates a new selection model.
     */
    public RMListSelectionModel()
    {
        _lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Returns the number of objects (RMBinder gives its remapped objects).
     */
    protected int getObjectCount()  { return 0; }

    /**
     * Sets the selection mode.
     */
    public void setSelectionMode(SelectionMode aMode)
    {
        _mode = aMode;
        _lsm.setSelectionMode(aMode==SelectionMode.Single? ListSelectionModel.SINGLE_SELECTION :
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * Returns whether the selection may be empty while there are objects.
     */
    public boolean getAllowEmptySelection()  { return _allowEmpty; }

    /**
     * Sets whether the selection may be empty while there are objects.
     */
    public void setAllowEmptySelection(boolean aValue)  { _allowEmpty = aValue; }

    /**
     * Returns the selected index (the first one), or -1 if none.
     */
    public int getSelectedIndex()
    {
        int indexes[] = getSelectedIndexes();
        return indexes.length>0? indexes[0] : -1;
    }

    /**
     * Selects the given index alone: -1 clears the selection, an index past the objects is ignored.
     */
    public void setSelectedIndex(int anIndex)
    {
        if(anIndex>=getObjectCount()) return;
        setSelectedIndexes(anIndex<0? new int[0] : new int[] { anIndex });
    }

    /**
     * Returns the selected indexes in ascending order: only indexes of existing objects, all of them for SelectAll,
     * and the first one when the selection is empty but may not be.
     */
    public int[] getSelectedIndexes()
    {
        int count = getObjectCount();
        if(_mode==SelectionMode.SelectAll) return IntStream.range(0, count).toArray();
        int indexes[] = getSwingIndexes(count-1);
        return indexes.length==0 && !_allowEmpty && count>0? new int[] { 0 } : indexes;
    }

    /**
     * Selects the given indexes (entries of -1 or past the objects are ignored; Single mode takes the first).
     */
    public void setSelectedIndexes(int theIndexes[])
    {
        int count = getObjectCount();
        IntStream valid = Arrays.stream(theIndexes).filter(i -> i>=0 && i<count);
        int indexes[] = (_mode==SelectionMode.Single? valid.limit(1) : valid.sorted().distinct()).toArray();
        setSelection(indexes.length==0 && !_allowEmpty && count>0? new int[] { 0 } : indexes);
    }

    /**
     * Returns the lowest selected index, or -1.
     */
    public int getMinSelectionIndex()  { return getSelectedIndex(); }

    /**
     * Returns whether the selection is in the middle of a series of changes (a mouse drag in a list).
     */
    public boolean getValueIsAdjusting()  { return _lsm.getValueIsAdjusting(); }

    /**
     * Returns the Swing selection model, brought in line with the selected indexes (the one instance, shared by bound
     * lists and tables).
     */
    public ListSelectionModel getListSelectionModel()
    {
        setSelection(getSelectedIndexes());
        return _lsm;
    }

    /**
     * Puts the given sorted indexes in the Swing selection model if they differ, without sending UI actions.
     */
    private void setSelection(int theIndexes[])
    {
        if(Arrays.equals(getSwingIndexes(Integer.MAX_VALUE), theIndexes)) return;
        boolean oldDisabled = Ribs.setSendActionDisabled(true);
        _lsm.setValueIsAdjusting(true);
        _lsm.clearSelection();
        for(int index : theIndexes) _lsm.addSelectionInterval(index, index);
        _lsm.setValueIsAdjusting(false);
        Ribs.setSendActionDisabled(oldDisabled);
    }

    /**
     * Returns the indexes selected in the Swing selection model, up to the given maximum.
     */
    private int[] getSwingIndexes(int aMax)
    {
        int min = _lsm.getMinSelectionIndex(), max = Math.min(_lsm.getMaxSelectionIndex(), aMax);
        return min<0? new int[0] : IntStream.rangeClosed(min, max).filter(_lsm::isSelectedIndex).toArray();
    }

    /**
     * Returns whether the given object is a selection model with the same mode, empty-selection setting and selection.
     */
    public boolean equals(Object anObj)
    {
        if(anObj==this) return true;
        if(!(anObj instanceof RMListSelectionModel)) return false;
        RMListSelectionModel other = (RMListSelectionModel)anObj;
        return other._mode==_mode && other._allowEmpty==_allowEmpty &&
            Arrays.equals(other.getSelectedIndexes(), getSelectedIndexes());
    }

    /**
     * Returns a copy with its own Swing selection model (same selection, no listeners).
     */
    public Object clone()
    {
        try {
            RMListSelectionModel clone = (RMListSelectionModel)super.clone();
            clone._lsm = (DefaultListSelectionModel)_lsm.clone();
            return clone;
        }
        catch(CloneNotSupportedException e) { throw new RuntimeException(e); }
    }
}
