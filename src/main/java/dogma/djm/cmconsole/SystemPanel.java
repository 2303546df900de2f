/*
 * Accepts the "registerCM" command without acting on it, and prints every other action event to
 * standard output.
 */
package dogma.djm.cmconsole;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

class SystemPanel
		extends    JPanel
		implements ActionListener{

	JButton    registerCMButton;
	CMConsole  cmConsole;

	//
	//  implements ActionListener
	//

	public void actionPerformed(ActionEvent ae){
		if (ae.getActionCommand().equals("registerCM")){
		}else{
			System.out.println("unexpected event: " + ae);
		}
	}

	SystemPanel(CMConsole cmConsole){
		;
	}
}
