import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LxSelectionDialog
        extends JDialog
        implements ActionListener {

    private JDialog frame;
    private String Title;
    private LxSelectionList lxSelection;
    private eSwingButton btnOK;
    private eSwingButton btnCancel;
    private Vector selections;


    private JPanel pnlButton;
    private Container contentPane;

    /*:EConstructor:-----------------------------------------------------
    ! Modal dialog with a selection list and OK / Cancel buttons
    --------------------------------------------------------------------*/
    public LxSelectionDialog(JDialog parent, String title, int width, int height, String[] sOptions) {
        // Modal, so setVisible(true) blocks until OK or Cancel hides the dialog.
        super(JOptionPane.getFrameForComponent(parent), title, true);

        frame = parent;
        Title = title;
        lxSelection = new LxSelectionList(parent, width, height, Title, sOptions, null);

        // The extra 20 pixels on each side leave room around the list of the given size.
        setSize(width + 20, height + 20);

        LxPortal.setDialogLocation(this);

        contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());

        contentPane.add(lxSelection, BorderLayout.CENTER);

        /*
        ** Selection list and the buttonpanel below
        */
        //Create JPanel on which place panels.
        pnlButton = new JPanel();

        pnlButton.setLayout(new FlowLayout(FlowLayout.RIGHT));

        //Create  OK button
        btnOK = new eSwingButton("OK");
        btnOK.setToolTipText("Approve selection");
        btnOK.addActionListener(this);

        //Create  Cancel button
        btnCancel = new eSwingButton("Cancel");
        btnCancel.setToolTipText("Cancel selection");
        btnCancel.addActionListener(this);


        pnlButton.add(btnOK);
        pnlButton.add(btnCancel);
        pnlButton.setMinimumSize(new Dimension(width, 35));
        pnlButton.setPreferredSize(new Dimension(width, 35));
        contentPane.add(pnlButton, BorderLayout.SOUTH);


    }

    private void OKmsg(String message) {
        /*:EMethod:----------------------------------------------------------
         !
         ! Show status message and wait OK
         ! This method shows message dialog box
         ! OK button is visible
         !
         ! Parameters:   String text
         ! Return value: None
         !
         !-------------------------------------------------------------------
         */
        MessageDialog.okMessage(Title, message, frame);
    }

    public void actionPerformed(ActionEvent ae) {

        /*:EMethod: public void actionPerformed(ActionEvent ae) --------------------
         !
         ! This is an action listener method that is invoked whenever the
         ! OK or Cancel button of this selection dialog is pressed
         !
         ! Parameters:   ActionEvent
         ! Return value:
         ! Exceptions:
         !
         !
         !------------------------------------------------------------
         */
        if (ae.getSource() == btnOK) {
            selections = lxSelection.getSelectedList();
            // OK with nothing selected keeps the dialog open and shows a message instead.
            if (selections.size() <= 0) {
                OKmsg("Either use Cancel or make a selection");
                return;
            }

            this.setVisible(false);
        } else if (ae.getSource() == btnCancel) {
            selections = null;
            this.setVisible(false);
        }

    }

    /**
     * This returns the selections stored when OK was pressed, or null after Cancel.
     */
    public Vector getSelection() {
        return selections;
    }

    /**
     * Loads the options from the combo box, then blocks while the modal dialog is shown.
     */
    public void newSelection(eSwingComboBox combo) {
        lxSelection.setOptions(combo);
        setVisible(true);
    }
}
