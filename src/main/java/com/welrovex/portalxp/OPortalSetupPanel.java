/*
 * Runs a three-step Swing wizard that collects an install directory, a spot address, and a system
 * username and password, then passes them to OPortalXP.getInstance().onSetupOK. The constructor
 * seeds the values, builds the banner, side panel, form holder and button bar, creates the three
 * forms and shows step 0. Each button press, Enter key and key event in a text field runs
 * onBindValues. onBindValues copies the fields back into the m_ values and turns the right-hand
 * button into Install only when all four values are non-empty. Installing successfully, or
 * confirming a cancel, hides the frame and ends the JVM.
 */
package com.welrovex.portalxp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;

public class OPortalSetupPanel extends JPanel implements
		WindowListener,
		ActionListener,
		PropertyChangeListener,
		KeyListener
{
	public OPortalSetupPanel(JFrame frame,String welrovex,String spotid,String config,String mode,String lanvitec,String username,String password)
	{

		// If the system look and feel cannot be set, the failure is ignored and Swing's default
		// look stays.
		try 
		{ UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } 
		catch (Exception e) { }

		m_Frame = frame;	
		m_WelroVex = welrovex;
		m_SpotID = spotid;
		m_Config = config;
		m_Mode = mode;
		m_LanviTec = lanvitec;
		m_SystemUsername = username;
		m_SystemPassword = password;
		m_Fields = new HashMap();

		// Default installation directory if necessary
		String javahome = System.getProperty("java.home");
		// When java.home is on the C: drive, the directory argument is replaced by the Windows
		// default path; any other java.home keeps the argument.
		if (javahome.startsWith("C:\\") || (javahome.startsWith("c:\\")))
		{ m_WelroVex = "c:\\Program Files\\openspot"; }

		// Nulls become empty strings, so the text fields start blank and onBindValues can compare
		// against empty text.
		if (m_WelroVex == null) { m_WelroVex = ""; }
		if (m_SpotID == null) { m_SpotID = ""; }
				
		String cpuname = System.getenv().get("COMPUTERNAME");				
		String sysusername = System.getProperty("user.name");
		if (sysusername != null) { m_SystemUsername = cpuname + '\\' + sysusername; }
		else if (m_SystemUsername == null) { m_SystemUsername = ""; }
		// The password argument is always discarded, so the user must type it on step 2.
		m_SystemPassword = "";

		// Setup the Dialog
		createDialog();
		// This must follow createDialog because gotoStep(0) needs m_FormHolder, m_Back and m_Next
		// from createDialog, and m_Forms from createSteps.
		createSteps();
		gotoStep(0);
	}
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowClosing(WindowEvent e) { onCancel(); }
	
	/**
	 * Passes all seven values to onSetupOK. On any exception it shows the message and returns,
	 * which leaves the wizard open for another try; otherwise it hides the frame and exits with
	 * status 0.
	 */
	public void onInstall()
	{
		try
		{ OPortalXP.getInstance().onSetupOK(m_WelroVex,m_SpotID,m_Config,m_Mode,m_LanviTec,m_SystemUsername,m_SystemPassword); }
		catch(Exception exception)
		{
			exception.printStackTrace();
			JOptionPane.showMessageDialog(m_Frame,"Installation failed: " + exception.getMessage(),"Installation Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		m_Frame.setVisible(false);
		Runtime.getRuntime().exit(0);
	}

	public void onCancel()
	{
		// Confirm Exit
		Object[] options = { "Yes", "No" };
		// The preselected button is No (options[1]). Choosing No or closing the dialog returns
		// something other than YES_OPTION, so the wizard stays open.
		int n = JOptionPane.showOptionDialog( m_Frame,"Your installation is incomplete.  Are you sure you want to exit?","Exit Confirmation",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[1]);
		if (n == JOptionPane.YES_OPTION)
		{
			m_Frame.setVisible(false);
			Runtime.getRuntime().exit(0);
		}
	}
	
	public void onFileChoose()
	{
        JFileChooser fc = new JFileChooser();

        // The chooser starts at the current directory value, or at its parent when that path does
        // not exist yet. For example, a missing c:\Program Files\openspot opens at c:\Program
        // Files.
        File f = new File(m_WelroVex);
        if (!f.exists()) { f = f.getParentFile(); }
        fc.setCurrentDirectory(f);
        
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(m_Frame);
		System.out.println(returnVal);
        // A chosen folder gets \openspot appended, so picking D:\Apps yields D:\Apps\openspot, and
        // the welrovex text field is updated to match.
        File selected = fc.getSelectedFile();
        if (selected != null)
        {
        	System.out.println(selected.getAbsolutePath());
        	m_WelroVex = selected.getAbsolutePath() + "\\openspot";
        	JTextField field = (JTextField) m_Fields.get("welrovex");
        	field.setText(m_WelroVex);
        }
	}

	public void windowDeactivated(WindowEvent e) {}public void windowDeiconified(WindowEvent e) {}public void windowIconified(WindowEvent e) {}public void windowOpened(WindowEvent e) {}

	// ActionListener
	public void actionPerformed(ActionEvent action)
	{
		System.out.println("action performed");
		// Values are bound before dispatch so that the Install decision and onSetupOK see the
		// latest text.
		onBindValues();
		Object c = action.getSource();
			if (c == m_Back) { onBack(); }
			else if (c == m_Next) { onNext(); }
			else if (c == m_Exit)
			{
				// The same button acts as Install or Cancel, depending on m_SetupOK as last
				// computed by onBindValues.
				if (m_SetupOK) { onInstall(); }
				else { onCancel(); }
			}
			else if (c == m_File) { onFileChoose(); }
	}

	// PropertyChangeListener
	public void propertyChange(PropertyChangeEvent propevt) {}		
	/**
	 * Key listeners run before the text field inserts the typed character, so only keyReleased
	 * sees the new text and settles the Install label.
	 */
	public void keyPressed(KeyEvent ke) { onBindValues(); }public void keyReleased(KeyEvent ke) { onBindValues(); }public void keyTyped(KeyEvent ke) { onBindValues(); }


	JFrame m_Frame;
	/**
	 * True only while all four values are non-empty, as computed by the most recent onBindValues.
	 */
	boolean m_SetupOK = false;
	String m_WelroVex;
	String m_SpotID;
	String m_Config;
	String m_Mode;
	String m_LanviTec;
	
	String m_SystemUsername;
	String m_SystemPassword;		

/************************************************************************
 * 
 * Dialog Creation
 * 
 ************************************************************************/

	int m_CurrentStep = -1;
	JToolBar m_BannerBar;
	JToolBar m_DialogBar;

	JPanel m_ProgressBar;
	
	JPanel m_FormHolder;
	/**
	 * Holds one form per step, indexed by m_CurrentStep, which stays -1 until the first gotoStep.
	 */
	JPanel[] m_Forms;
	JButton m_File;
	JButton m_Back;
	JButton m_Next;
	JButton m_Exit;

	/**
	 * Maps the keys welrovex, spotid, username and password to their text components, and
	 * onBindValues reads the components by these keys.
	 */
	HashMap m_Fields;


	/**
	 * Sizes are in pixels; the side panel width is DIALOG_WIDTH minus FORM_WIDTH, which is 160.
	 */
	int DIALOG_WIDTH = 640;
	int DIALOG_HEIGHT = 480;

	int FORM_WIDTH = 480;
	int FORM_HEIGHT = 360;

	/**
	 * The banner sits on top, the blank side panel on the left, the current step's form in the
	 * centre and the Back/Next/Cancel bar at the bottom.
	 */
	private void createDialog()
	{
		setLayout(new BorderLayout());
		
		m_BannerBar = createBannerBar();
		add(m_BannerBar,BorderLayout.PAGE_START);

		m_ProgressBar = createProgressBar();
		add(m_ProgressBar,BorderLayout.WEST);
		
		m_FormHolder = createFormHolder();
		add(m_FormHolder,BorderLayout.CENTER);

		m_DialogBar = createDialogBar();
		add(m_DialogBar,BorderLayout.PAGE_END);
	}

	private JPanel createFormHolder()
	{
		JPanel formholder = new JPanel(new BorderLayout());
		return formholder;
	}

	private JPanel createForm()
	{
		JPanel form = new JPanel();
		form.setBackground(Color.white);
		
		BoxLayout boxlayout = new BoxLayout(form,BoxLayout.Y_AXIS);
		form.setLayout(boxlayout);
		form.setPreferredSize(new Dimension(FORM_WIDTH,FORM_HEIGHT));
		
		return form;
	}
	
	private JToolBar createBannerBar()
	{
		JToolBar jtoolbar = new JToolBar("dialogbar");
		jtoolbar.setFloatable(false);
		jtoolbar.setPreferredSize(new Dimension(DIALOG_WIDTH,80));
		return jtoolbar;
	}
	
	private JPanel createProgressBar()
	{
		JPanel progressbar = new JPanel();
		progressbar.setBackground(Color.white);
		progressbar.setPreferredSize(new Dimension(DIALOG_WIDTH-FORM_WIDTH,FORM_HEIGHT));
		return progressbar;
	}

	private JToolBar createDialogBar()
	{
		JToolBar jtoolbar = new JToolBar("dialogbar");
		jtoolbar.setPreferredSize(new Dimension(DIALOG_WIDTH,40));
		jtoolbar.setFloatable(false);
		jtoolbar.add(Box.createGlue());
		m_Back = createButton("Back");
		m_Back.addActionListener(this);
		jtoolbar.add(m_Back);
		jtoolbar.addSeparator();
		m_Next = createButton("Next");
		m_Next.addActionListener(this);
		jtoolbar.add(m_Next);
		jtoolbar.addSeparator();
		m_Exit = createButton("Cancel");
		m_Exit.addActionListener(this);
		jtoolbar.add(m_Exit);
		return jtoolbar;
	}

	private JButton createButton(String command)
	{
		JButton jbutton;
		jbutton = new JButton(command);
		jbutton.setBorderPainted(true);			
		jbutton.setText(command);
		return jbutton;
	}

	/**
	 * Builds a label and text field row with a fixed maximum height. The text width is FORM_WIDTH
	 * minus the label width minus 24, for example 480-120-24=336. The field is registered under
	 * name, replacing any earlier entry with that key.
	 */
	private JToolBar createField(String name,String label,int label_width,String value,int height)
	{
		JToolBar field = new JToolBar(name);
		field.setBackground(Color.white);
		field.setBorderPainted(false);
		field.setFloatable(false);
		field.setMaximumSize(new Dimension(FORM_WIDTH,height));
		
		JLabel jlabel = new JLabel(label);
		jlabel.setPreferredSize(new Dimension(label_width,height));
		field.add(jlabel);
		
		JTextField textfield = new JTextField(value);
		textfield.setPreferredSize(new Dimension(FORM_WIDTH-label_width-24,height));
        textfield.addActionListener(this);
        textfield.addKeyListener(this);			
		field.add(textfield);
		m_Fields.put(name,textfield);
		
		return field;
	}
	
	/**
	 * Builds the same row as createField plus a 24-pixel browse button stored in m_File, so
	 * actionPerformed recognizes only the most recently created file field's button.
	 */
	private JToolBar createFileField(String name,String label,int label_width,String value,int height)
	{
		JToolBar field = new JToolBar(name);
		field.setBackground(Color.white);
		field.setBorderPainted(false);
		field.setFloatable(false);
		field.setMaximumSize(new Dimension(FORM_WIDTH,height));
		
		JLabel jlabel = new JLabel(label);
		jlabel.setPreferredSize(new Dimension(label_width,height));
		field.add(jlabel);
		
		JTextField textfield = new JTextField(value);
		textfield.setPreferredSize(new Dimension(FORM_WIDTH-label_width-24,height));
        textfield.addActionListener(this);
        textfield.addKeyListener(this);			
		field.add(textfield);
		m_Fields.put(name,textfield);
		
		JButton button = new JButton("...");
		button.setPreferredSize(new Dimension(24,height));
		field.add(button);
		m_File = button;
		
        m_File.addActionListener(this);
		
		return field;
	}

	/**
	 * The stored component is a JPasswordField, which onBindValues casts to read the password
	 * through getPassword.
	 */
	private JToolBar createPasswordField(String name,String label,int label_width,String value,int height)
	{
		JToolBar field = new JToolBar(name);
		field.setBackground(Color.white);
		field.setBorderPainted(false);
		field.setFloatable(false);
		field.setMaximumSize(new Dimension(FORM_WIDTH,height));
		
		JLabel jlabel = new JLabel(label);
		jlabel.setPreferredSize(new Dimension(label_width,height));
		field.add(jlabel);
		
		JPasswordField textfield = new JPasswordField(value);
		textfield.setPreferredSize(new Dimension(FORM_WIDTH-label_width-24,height));
        textfield.addActionListener(this);
        textfield.addKeyListener(this);			
		field.add(textfield);
		m_Fields.put(name,textfield);
		
		return field;
	}

	/**
	 * Sets only a minimum size for filler that takes the vertical space left below a form's rows.
	 */
	private JPanel createFormSpacer(int height)
	{
		JPanel panel = new JPanel();
		panel.setBackground(Color.white);
		panel.setMinimumSize(new Dimension(FORM_WIDTH,height));
		return panel;
	}

	/**
	 * Copies each registered field into its m_ value by key and ignores unknown keys, then sets
	 * m_SetupOK and the button label. Revalidate is needed because Install and Cancel differ in
	 * width.
	 */
	public void onBindValues()
	{
		// For each field
		Iterator iter = m_Fields.keySet().iterator();
		while (iter.hasNext())
		{
			String key = (String) iter.next();
			Object field = m_Fields.get(key);
			
			// Extract the various fields
			if (key.equals("welrovex"))
			{ m_WelroVex = ((JTextField)field).getText(); }
			else if (key.equals("spotid"))
			{ m_SpotID = ((JTextField)field).getText(); }
			else if (key.equals("username"))
			{	m_SystemUsername = ((JTextField)field).getText();	}
			else if (key.equals("password"))
			{ m_SystemPassword = new String(((JPasswordField)field).getPassword()); }
		}

		System.out.println("WelroVex" + m_WelroVex);
		System.out.println("SpotID" + m_SpotID);
		System.out.println("Username" + m_SystemUsername);
		// Never echo the password itself
		System.out.println("Password" + (m_SystemPassword.equals("") ? "" : "****"));
		
		// If we have enough fields to proceed
		if ((!m_WelroVex.equals("")) && 
		    (!m_SpotID.equals(""))  &&
		    (!m_SystemUsername.equals(""))  &&
		    (!m_SystemPassword.equals("")))
		{
			m_SetupOK = true;
			m_Exit.setText("Install");
			m_Exit.revalidate();
			m_Exit.repaint();
		}
		else
		{
			m_SetupOK = false;
			m_Exit.setText("Cancel");
			m_Exit.revalidate();
			m_Exit.repaint();
		}
	}

	/**
	 * Removes the current form first because the holder's BorderLayout centre shows one component.
	 * step must lie in 0..m_Forms.length-1 or the array access throws. With three forms, Back is
	 * off at step 0 and Next is off at step 2.
	 */
	private void gotoStep(int step)
	{
		// Detach the current form
		if (m_CurrentStep >= 0) { m_FormHolder.remove(m_Forms[m_CurrentStep]); }

		// Attach the proposed form
		m_CurrentStep = step;
		m_FormHolder.add(m_Forms[m_CurrentStep]);

		// Enable and disable next and back
		if (step == 0) { m_Back.setEnabled(false); }
		else { m_Back.setEnabled(true); }
		if (step == m_Forms.length-1) { m_Next.setEnabled(false); }
		else { m_Next.setEnabled(true); }

		// Paint the form
		m_FormHolder.revalidate();
		m_FormHolder.repaint();
	}	

	private void onNext()
	{
		// The guard keeps the step in range, although Next is already disabled on the last step.
		if (m_CurrentStep < m_Forms.length-1) { gotoStep(m_CurrentStep+1); }
	}

	private void onBack()
	{
		// Does nothing on step 0, mirroring the disabled Back button.
		if (m_CurrentStep > 0) {	gotoStep(m_CurrentStep-1);	}
	}
	
	/**
	 * Each spacer takes the height left below its rows: one 28-pixel row leaves 332 and two leave
	 * 304. The forms show the current m_ values, so the constructor's normalization has to run
	 * first.
	 */
	private void createSteps()
	{
		m_Forms = new JPanel[3];
		
		// Step 0
		JPanel step0 = createForm();
		JToolBar welrovex = createFileField("welrovex","Installed Directory",120,m_WelroVex,28);
		step0.add(welrovex);
		JPanel spacer0 = createFormSpacer(FORM_HEIGHT-28);
		step0.add(spacer0);
		
		// Add the step to the form array
		m_Forms[0] = step0;
		
		// Step 1
		JPanel step1 = createForm();
		JToolBar spotid = createField("spotid","Spot Address",120,m_SpotID,28);
		step1.add(spotid);
		JPanel spacer1 = createFormSpacer(FORM_HEIGHT-28);
		step1.add(spacer1);
		
		// Add the step to the form array
		m_Forms[1] = step1;

		// Step 2
		JPanel step2 = createForm();
		
		JToolBar username = createField("username","Username",120,m_SystemUsername,28);
		step2.add(username);
		JToolBar password = createPasswordField("password","Password",120,m_SystemPassword,28);
		step2.add(password);
		JPanel spacer2 = createFormSpacer(FORM_HEIGHT-2*28);
		step2.add(spacer2);
		
		// Add the step to the form array
		m_Forms[2] = step2;

	}

}
