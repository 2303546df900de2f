/*
 * Swing panel that shows one entry form per ParameterAttrib in a list model and reads values back
 * from those forms. setListModel must come before the other calls, since they all read listModel.
 * build refills the panel from the model, and ensureInitialized rebuilds only when the component
 * count and model size differ. List change events only schedule a repaint; they do not rebuild.
 */
package dogma.djm.resource;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AppParameterPanel extends JPanel implements ListDataListener{

	
	private ListModel listModel;
	private boolean initialized;
	
	String name;
	
	public String getParameterValue(int i) {
		return getParamEntryForm(i).getValue();
	}
	
	/**
	 * Rebuilds only when the counts disagree, e.g. a model of 4 with 3 forms shown; a replaced
	 * element at the same count is not picked up here.
	 */
	void ensureInitialized() {
		if(getComponents().length != listModel.getSize()) {
			build();
		}
	}
	
	/**
	 * True only if every form reports ready; an empty model gives true.
	 */
	boolean paramsReady() {
		for(int i = 0; i < listModel.getSize(); i++) {
			if(!getParamEntryForm(i).ready())
				return false;
		}
		return true;
	}
	
	private ParamEntryForm getParamEntryForm(int i) {
		return ((ParameterAttrib)listModel.getElementAt(i)).getEntryForm();
	}

	public void setListModel(ListModel listModel) {
		this.listModel = listModel;
		build();
	}
	
	/**
	 * Holding the model's lock keeps its size steady during the loop only against writers that
	 * lock on the same object.
	 */
	private void build() {
		synchronized(listModel) {
			removeAll();
			for(int i = 0; i < listModel.getSize(); i++) {
				ParameterAttrib attrib = ((ParameterAttrib)listModel.getElementAt(i));
				ParamEntryForm form = attrib.getEntryForm();
				if(attrib.getDefaultValue() != null)
					form.setValue(attrib.getDefaultValue());
				add(form);
			}
		}
	}
	
	public void contentsChanged(ListDataEvent e) {
		repaint(200);
	}
	
	public void intervalAdded(ListDataEvent e) {
		repaint(200);
	}
	
	public void intervalRemoved(ListDataEvent e) {
		repaint(200);
	}
	
	public AppParameterPanel(String name) {
		this.name = name;
		setBorder(new BevelBorder(BevelBorder.LOWERED));
		setLayout(new GridLayout(6,1));
	}

}
