/*
 * Exposes a Vector as a Swing list model: each mutating method changes the vector and then tells
 * every registered listener that the contents changed, passing a null event. The methods lock the
 * model, and notification also locks the listener vector. getVector returns the backing vector
 * itself, so changes made through it reach no listener.
 */
package dogma.djm.util;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class VectorListModel implements ListModel {
    private static final boolean debug = false;

    private Vector listDataListeners;
    private Vector list;

    public synchronized void notifyListeners() {
        synchronized (listDataListeners) {
            for (int i = listDataListeners.size() - 1; i >= 0; i--) {
                ((ListDataListener) listDataListeners.elementAt(i)).contentsChanged(null);
            }
        }
    }

    public synchronized void addListDataListener(ListDataListener listener) {
        listDataListeners.addElement(listener);
    }

    /**
     * getElementAt and getSize satisfy ListModel; elementAt and size give the same results under
     * Vector-style names.
     */
    public synchronized Object getElementAt(int index) {
        return list.elementAt(index);
    }

    public synchronized Object elementAt(int index) {
        return list.elementAt(index);
    }

    public synchronized int getSize() {
        return list.size();
    }

    public synchronized int size() {
        return list.size();
    }

    public synchronized void removeListDataListener(ListDataListener listener) {
        listDataListeners.removeElement(listener);
    }

    public synchronized void addElement(Object element) {
        list.addElement(element);
        notifyListeners();
    }

    public synchronized void removeElement(Object element) {
        list.removeElement(element);
        notifyListeners();
    }

    public synchronized void removeElementAt(int index) {
        synchronized (this) {
            list.removeElementAt(index);
        }
        notifyListeners();
    }

    public synchronized void removeAllElements() {
        list.removeAllElements();
        notifyListeners();
    }

    public synchronized Vector getVector() {
        return list;
    }

    /**
     * Wraps the given vector without copying it, so the caller's later changes to it notify no
     * one.
     */
    public VectorListModel(Vector list) {
        this.list = list;
        listDataListeners = new Vector();
    }

    public VectorListModel() {
        list = new Vector();
        listDataListeners = new Vector();
    }
}
