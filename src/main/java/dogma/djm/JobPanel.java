/*
 * Swing panel for one job request, labelled with its job id. setSelected swaps between a raised
 * bevel border, which is also the initial one, and a lowered one.
 */
package dogma.djm;

import dogma.djm.cmconsole.Util;
import dogma.djm.entity.EntityPanel;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

//
// A panel to display a job request
//

public class JobPanel extends EntityPanel{
  
  public void setSelected(boolean selected){
    if(selected){
      setBorder(selectedBorder);
    }
    else{
      setBorder(notSelectedBorder);
    }
  }
  
  /**
   * Nothing to refresh here, because the id label is set once at construction.
   */
  public void update(){}
  
  public Object getEntity(){
    return(jobRequest);
  }

  JobPanel(Object o){

    // Any entity that is not a JobRequest throws ClassCastException here.
    jobRequest=(JobRequest)o;

    //create borders
    notSelectedBorder=new BevelBorder(BevelBorder.RAISED);
    selectedBorder=new BevelBorder(BevelBorder.LOWERED);

    setBorder(notSelectedBorder);
            
    //create jobid label
    idLabel=new JLabel(new Long(jobRequest.getJobId()).toString());
    // The label is fixed at 120 by 20 pixels.
    jobIdDimension=new Dimension(120,20);
    Util.setSize(idLabel,jobIdDimension);
    add(idLabel);
  }

  private JobRequest jobRequest;
  private JLabel idLabel;
  private BevelBorder notSelectedBorder;
  private BevelBorder selectedBorder;
  
  private Dimension jobIdDimension;
}
