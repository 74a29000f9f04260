/*
 * Builds a two-column form for address, port, display name, model and slot, and validates it on
 * every edit. Finish is enabled only when no error is shown and the name, address and port are
 * non-empty. The page starts from defaults, or from a device's stored connection settings when
 * built with a CanonCameraDevice. Several methods re-post themselves to the default Display when
 * called off the UI thread, and skip the work if the page's control is already disposed.
 * doFetchConnectionSettings runs an asynchronous lookup under a progress dialog and keeps its
 * result in settings.
 */
package com.tallarix.camera.canon.rice.wizard;

import com.tallarix.camera.canon.device.CanonCameraDevice;
import com.tallarix.camera.canon.rice.Activator;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.manual.ManualAttributeLookup;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for entering a Canon camera's address, port, display name, model and slot.
 */

public class NewCameraWizardPage extends WizardPage {
	//CHECKSTYLE:OFF
	public static final String[] KNOWN_PORTS = {" 80  "};
	//CHECKSTYLE:ON
	private Text nameText;
	private Label nameLabel;
	private Text frameIPText;
	private Combo portCombo;
	private Label portLabel;
	private Spinner slotNumber;
	
	private Combo modelPicker;
	/**
	 * The picker is filled from this array and getCameraModel indexes into it by selection, so
	 * both must keep the same order.
	 */
	private String[] modelChoices = {"Canon EOS C500 Mark II"};
	/**
	 * Result of the last lookup, written from the progress dialog's worker thread. It is set to
	 * null after a failed lookup and left unchanged after a cancelled one.
	 */
	private ConnectionSettings settings;

	/**
	 * Set only by the modify constructor; when non-null, initialize copies this device's settings
	 * into the fields instead of the defaults.
	 */
	private CanonCameraDevice device;

//CHECKSTYLE:OFF
	/**
	 * Constructor for NewCameraWizardPage.
	 * @param selection
	 */
//CHECKSTYLE:ON
	public NewCameraWizardPage(ISelection selection) {
		super("wizardPage");
		setTitle("Canon Cinema Camera Connection");
		setDescription("This wizard allows you to create a connection to a Canon Cinema Camera.");
		setImageDescriptor(Activator.imageDescriptorFromPlugin("com.tallarix.camera.canon.rice", "icons/canon_wizard.png"));
		
	}
	
	/**
	 * @param device the camera whose connection settings are modified
	 */
	public NewCameraWizardPage(CanonCameraDevice device) {
		super("wizardPage");
//CHECKSTYLE:OFF
		setTitle("Modify Canon Camera Connection Settings");
		setDescription("This wizard allows you to modify your Canon Cinema Camera connection.");
//CHECKSTYLE:ON
		this.device = device;
	}

	//CHECKSTYLE:OFF
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
	//CHECKSTYLE:ON
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// numColumns takes effect even though it is set after setLayout, because GridLayout reads
		// its fields when laying out; each label and its field share one row.
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		Label ipLabel = new Label(container, SWT.NULL);
		ipLabel.setText("&IP Address:");

		frameIPText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		frameIPText.setLayoutData(gridData);
		frameIPText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		portLabel = new Label(container, SWT.NULL);
		portLabel.setText("&Port:");

		portCombo = new Combo(container, SWT.BORDER);
		portCombo.setItems(KNOWN_PORTS);
		gridData = new GridData(SWT.LEFT);
		gridData.horizontalSpan = 1;
		portCombo.setLayoutData(gridData);
		portCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		nameLabel = new Label(container, SWT.NULL);
		nameLabel.setText("&Display Name:");

		nameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		nameText.setLayoutData(gridData);
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		Label modelLabel = new Label(container, SWT.NULL);
		gridData = new GridData(SWT.LEFT);
		gridData.horizontalSpan = 1;
		modelLabel.setText("&Model:");

		modelPicker = new Combo(container, SWT.BORDER);
		modelPicker.setItems(modelChoices);
		modelPicker.setLayoutData(gridData);
		// Selecting index 0 before disabling the picker means getCameraModel always has a valid
		// index, since the user cannot change it.
		modelPicker.select(0);
		modelPicker.setEnabled(false);
		modelPicker.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		Label slotLabel = new Label(container, SWT.NULL);
		slotLabel.setText("&Slot:");
		
		slotNumber = new Spinner(container, SWT.BORDER);
		slotNumber.setSelection(1);
		slotNumber.setMinimum(1);
		slotNumber.setMaximum(240);
		gridData = new GridData(SWT.LEFT);
		gridData.horizontalSpan = 1;
		slotNumber.setLayoutData(gridData);
		slotNumber.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		
		
		// Runs after every widget exists because it writes their text; each setText also fires the
		// modify listeners and so dialogChanged.
		initialize();
		setControl(container);
	}
	
	/**
	 * Off the UI thread, Display.getCurrent() is null, so the call is re-posted to the UI thread.
	 * On the UI thread it returns without changing anything.
	 */
	protected void updateAutoDetectButton(final boolean enableIfPossible, final boolean selectIfPossible)
	{
		if(Display.getCurrent() == null)
		{
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					if(!NewCameraWizardPage.this.getControl().isDisposed())
						NewCameraWizardPage.this.updateAutoDetectButton(enableIfPossible, selectIfPossible);
				}
			});
			return;
		}
		
		return;
	}
	
	protected void doFetchConnectionSettings()
	{	
		// The address is read here, on the UI thread, because the worker thread below must not
		// touch widgets.
		final String ipText = frameIPText.getText();
		final Future<ConnectionSettings> future = ManualAttributeLookup.getDefault().getConnectionSettings(ipText);
		

		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
			{
				// A total of -1 (IProgressMonitor.UNKNOWN) shows an indeterminate bar, since the
				// lookup reports no progress.
				monitor.beginTask("Detect frame attributes for "+ipText+"...", -1);
				// Busy-waits, yielding each pass, until the lookup finishes or the user presses
				// Cancel in the progress dialog.
				while(!future.isDone() && !monitor.isCanceled() )
				{
					Thread.yield();
				}
				if(monitor.isCanceled())
				{
					// After cancel(true), future.get throws CancellationException, which is caught
					// below and leaves settings as it was.
					future.cancel(true);
					monitor.done();
				}
				try
				{
					settings = future.get();
						// With a null result and no exception, showErrorDialog opens a warning
						// rather than an error.
						if(settings == null)
							showErrorDialog("No frames could be found at " + ipText+".\nPlease verify the frame's address and try again.", null);
				}
				catch(CancellationException e)
				{
					//do nothing - this is fine - the user canceled
				}
				catch(Exception e1)
				{
					settings = null;
					// Unwraps the exception from future.get so the dialog shows the lookup's own
					// failure message.
					if(e1.getCause() instanceof Exception)
						e1 = (Exception) e1.getCause();
					showErrorDialog("Error detecting frame attributes.  Please verify that a the frame is online, located at " + ipText+", and running software version 2.0 or higher.", e1);
				}
				// Runs on the worker thread, so updateAutoDetectButton re-posts itself to the UI
				// thread.
				updateAutoDetectButton(settings != null, settings != null);
				monitor.done();
			}
		};
		try
		{
			
			// fork=true runs op on a separate thread while the dialog stays responsive;
			// cancelable=true enables the Cancel button that the monitor reports.
			new ProgressMonitorDialog(getShell()).run(true, true, op);
			
		}
		catch(InvocationTargetException ex){
		}
		catch(InterruptedException ex){
		}
	}
	
	/**
	 * Picks the dialog from which inputs are present. A message with no exception opens a warning.
	 * A message plus an exception that has a message, such as "timeout", opens an error reading
	 * message + "\n\nError details:\ntimeout". An exception message alone, or a message alone,
	 * opens a plain error.
	 */
	protected void showErrorDialog(final String message, final Exception e)
	{
		if(Display.getCurrent() == null)
		{
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					if(!NewCameraWizardPage.this.getControl().isDisposed())
						NewCameraWizardPage.this.showErrorDialog(message, e);
				}
			});
			return;
		}
		
		if(e == null && message != null)
			MessageDialog.openWarning(getShell(), "Warning", message);
		else if(message!= null && e != null && e.getMessage() != null)
			MessageDialog.openError(getShell(), "Error", message+"\n\nError details:\n" + e.getMessage());
		else if(e != null && e.getMessage() != null)
			MessageDialog.openError(getShell(), "Error", e.getMessage());
		else if(message != null)
			MessageDialog.openError(getShell(), "Error", message);
		else
			MessageDialog.openError(getShell(), "Error", "No message provided");
	}
	
	/**
	 * Fills the fields with defaults, or from the settings of the device being modified.
	 */
	
	private void initialize()
	{
		if(device == null){
			nameText.setText("Canon Camera");
			// getValPort trims the padded KNOWN_PORTS entry, so the port read back is 80.
			portCombo.setText(KNOWN_PORTS[0]);
			updateStatus(null);
		} else {
			// The device's settings are copied through initFromConnectionSettings, which also
			// revalidates the page.
			initFromConnectionSettings(device.getConnectionSettings());
		}
	}
	
	private void initFromConnectionSettings(final ConnectionSettings settings)
	{
		if(Display.getCurrent() == null)
		{
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					if(!NewCameraWizardPage.this.getControl().isDisposed())
						NewCameraWizardPage.this.initFromConnectionSettings(settings);
				}
			});
			return;
		}
		
		nameText.setText(settings.getSetting("node-name"));
		frameIPText.setText(settings.getSetting("address"));
		portCombo.setText(settings.getSetting("port"));
		// Without a stored slot, the spinner keeps its initial value of 1.
		if(settings.hasSetting("slot"))
			slotNumber.setSelection(Integer.parseInt(settings.getSetting("slot")));
		// Revalidates once every field holds the device's values.
		dialogChanged();
	}

	/**
	 * Validates the port and the host name or IP address.
	 */

	private void dialogChanged() {
		// An empty port passes this check but still leaves the page incomplete in updateStatus;
		// "8o" fails with an error.
		if( getValPort().length() != 0 && !getValPort().matches("\\d+"))
		{
			updateStatus("Invalid frame port number.");
			return;
		}

		// Accepts letters, digits, hyphens, dots and underscores ending in a letter or digit, with
		// an optional ":digits" suffix. For example, "cam-1.local" passes, while "10.0.0."
		// (trailing dot) and "a..b" (double dot) fail.
		if( getValIP().length() == 0 || !getValIP().matches("[A-Za-z0-9\\Q-\\E\\Q.\\E\\Q_\\E]*[A-Za-z0-9]+(\\Q:\\E[0-9]+)?") || getValIP().indexOf("..") >= 0)
		{
			// An empty address shows no message, but updateStatus still keeps Finish disabled.
			if(getValIP().length() > 0)
				updateStatus("Invalid host name or IP address.");
			else
				updateStatus(null);
			return;
		}

		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// For example, a valid address with an empty port shows no error, yet Finish stays
		// disabled.
		setPageComplete(message == null && this.getValName().trim().length() > 0 && this.getValIP().length() > 0 && this.getValPort().length() > 0 );
	}


	public String getValName()
	{
		return nameText.getText().trim();
	}

	public String getValIP()
	{
		return frameIPText.getText().trim();
	}

	public String getValPort()
	{
		return portCombo.getText().trim();
	}

	public int getValSlot()
	{
		return slotNumber.getSelection();
	}

	public ConnectionSettings getAutoDetectedSettings()
	{
		return (settings);
	}
	
	public String getCameraModel()
	{
		// Returns the array entry at the picker's selection index.
		return modelChoices[modelPicker.getSelectionIndex()];
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Runs on both show and hide, focusing the address field and selecting its text so typing
		// replaces it.
		frameIPText.setFocus();
		frameIPText.selectAll();
	}
}
