package com.dorvevik.assist.core.model.project;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.actions.Refresh;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.util.ProcessRunResult;
import com.dorvevik.assist.core.util.ProcessRunner;
import com.dorvevik.assist.core.wizards.AbortChangesDialog;
import com.dorvevik.assist.core.wizards.LicenseWizard;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This is an individual Objectivity Assist project.
 */
public final class FdProject extends ModelComponent
{
	/**
	 * Warning string displayed when prompting the user before switching from one FD project
	 * to another
	 */
	private static final String SWITCH_FD_PROJECT_WARNING = 
		"You have uncommitted schema changes in the current FD project. \nAre you sure you want to switch FD projects and lose your changes? ";
	
	/**
	 * Error string displayed if we couldn't connect to the FD project for any reason
	 */
	private static final String PROJECT_NOT_CONNECTED_ERROR = 
		"Project's FD not connected due to previous error; try refreshing the project if you wish to reattempt the connection.";
	
	/**
	 * Identifiers for properties used to store project-specific persistent properties
	 */
	private static final String BOOT_FILE_PROPERTY	 = "BootFile";
	/**
	 * These names are keys under the "com.dorvevik.assist.core" qualifier. Renaming one loses values
	 * already stored in existing projects.
	 */
	private static final String PROJECT_DIR_PROPERTY = "ProjectDir";
	private static final String PROJECT_NAME_PROPERTY = "ProjectName";
	private static final String PROJECT_TYPE_PROPERTY = "ProjectType";
	private static final String FILE_OVERWRITE = "FileOverwrite";
	
	/**
	 * Provider of the default set of children for an Objectivity project
	 */
	private static FdProjectChildProvider smChildrenProvider = new FdProjectChildProvider();
	
	/**
	 * Constants for type of make project last generated
	 */
	public static final int NO_PROJECT = 0;
	/**
	 * These values are stored as decimal text by setLastGeneratedProjectType. A missing value
	 * reads as 0, which equals NO_PROJECT.
	 */
	public static final int VC6_PROJECT = 1;
	public static final int VC7_PROJECT = 2;
	public static final int MAKE_FILE_PROJECT = 3;

	/**
	 * Name of the boot file of the FD associated with this project
	 */
	private String mBootFile;
	
	/**
	 * Whether we're working in "standalone" mode
	 */
	private boolean mStandalone = false;
	
	private boolean mHasPlacementModel = true;

	/**
	 * Whether we're currently in the process of trying to connect to the FD for this 
	 * project 
	 */
	private boolean mEnsuringConnection;
	
	/**
	 * Whether the attempt to connect to the FD for this project failed 
	 * on a previous attempt
	 */
	private boolean mFailedToConnect = false;

	/**
	 * The underlying Eclipse IProject which we use to store our Objectivity Assist-specific
	 * persistent properties
	 */
	private IProject mProject;

	/**
	 * Whether we've retrieved this project's persistent properties yet
	 */
	private boolean mPropertiesRetrieved = false;
	
	/**
	 * Constructor 
	 */
	public FdProject( IProject project )
	{		
		super( "FdProject", null );
		
		mProject = project;
		
		// Properties load only if the project is open. Otherwise getBootFile tries again later.
		getProperties();
	}
	
	@Override
	public FdProject getFdProject() 
	{
		return this;
	}
	
	/**
	 * Associates the Objectivity nature with the given project if it doesn't have it yet
	 */	
	public static void addNature( IProject project, IProgressMonitor monitor ) throws CoreException
	{
		try
		{
			if( !project.hasNature( "com.dorvevik.assist.core.objectivityNature" ) )
			{
				IProjectDescription description = project.getDescription();
				String[] prevNatures = description.getNatureIds();
				// The nature is appended after the existing ones, keeping their order. For
				// example, 2 natures give an array of 3 with the new id last.
				String[] newNatures = new String[ prevNatures.length + 1 ];
				System.arraycopy( prevNatures, 0, newNatures, 0, prevNatures.length );
				newNatures[ prevNatures.length ] = "com.dorvevik.assist.core.objectivityNature";
				description.setNatureIds( newNatures );
				project.setDescription( description, monitor );
			}
		}
		finally 
		{
			// The monitor is always marked done, even when the nature was already present or an
			// exception was thrown.
			monitor.done(); 
		}
	}

	/**
	 * Creates and opens a regular Eclipse project that will contain an Objectivity project,
	 * and stores the given boot file in it.
	 * @param project Indicates which project to create
	 * @param location A specific location (if any) for the created project
	 * @throws CoreException 
	 */
	public static void createProject ( IProject project, IPath location, IProgressMonitor monitor, String bootFile ) throws CoreException
	{
		try
		{
		 	IProjectDescription desc = project.getWorkspace().newProjectDescription( project.getName() );
	        // A location equal to the workspace root is replaced by null, so the project gets the
	        // default location.
	        if ( Platform.getLocation().equals( location ) )
				location = null;
				
			desc.setLocation( location );		
			// Create and open each take one unit of the caller's monitor, so the caller should
			// allot 2.
			project.create( desc, new SubProgressMonitor( monitor, 1 ) );
			project.open( new SubProgressMonitor( monitor, 1 ) );
			
			// Store the selected boot file in the new project
			project.setPersistentProperty( new QualifiedName( "com.dorvevik.assist.core", BOOT_FILE_PROPERTY ), bootFile );
		} 
		finally 
		{
			monitor.done(); 
		}
	}
	
	/* 
	 * Connects this project to its FD if it's not already connected 
	 */
	@Override
	public Boolean ensureConnected( boolean retryIfNecessary ) throws CoreException
	{
		// If we're already trying to establish a connection, then we're done
		if( mEnsuringConnection ) 
			return true;

		// If we tried and failed to connect, and the caller doesn't want us to
		// reattempt the connection, then throw an exception
		if( mFailedToConnect && !retryIfNecessary )
			throw CorePlugin.createCoreException( PROJECT_NOT_CONNECTED_ERROR );
			
		// We're attempting to connect to this project's FD
		mEnsuringConnection = true;
		// Failure is assumed until the end. Any exception thrown below leaves this true, so later
		// calls with retryIfNecessary false throw PROJECT_NOT_CONNECTED_ERROR.
		mFailedToConnect = true;
		
		// If another Objectivity project is currently connected, prompt to make sure
		// it's okay to disconnect that connection
		if( ConnectionManager.getCurrentProject() != this )
		{	
			IWorkbenchPart workbenchPart = CorePlugin.getActivePage().getActivePart();
			
				if( ConnectionManager.getCurrentProject() != null )
				{
					IModelComponent fd = ConnectionManager.getCurrentProject();
					// The schema is taken as the first child of the first child of the currently
					// connected project.
					SchemaDomComponent schema = (SchemaDomComponent)fd.getChildren(true)[0].getChildren(true)[0];
					if(schema.haveUncommittedChanges())
					{
						AbortChangesDialog dialog = new AbortChangesDialog(schema, SWITCH_FD_PROJECT_WARNING);
						// A result of 0 means the user agreed to drop the changes. Any other
						// result returns false with both flags cleared, so a later call may try
						// again.
						if( dialog.open() != 0 )
						{
							// Nope, didn't connect
							mEnsuringConnection = false;
							mFailedToConnect = false;
							
							return false;
						}
						else
						{
							// Connect to the FD associated with this project
							doConnect( workbenchPart );
							Refresh refresh = new Refresh( workbenchPart, this, false );
							refresh.performRefresh();
						}
					}
					else
					{
						try 
						{	
							// Connect to the FD associated with this project
							doConnect( workbenchPart );
							Refresh refresh = new Refresh( workbenchPart, this, false );
							refresh.performRefresh();						
						}
						catch( CoreException e )
						{
							// On failure no project is left marked as current, and
							// mFailedToConnect stays true.
							ConnectionManager.setCurrentProject( null );
							throw e;
						}
					}
				}
				else
				{
					try  
					{
						// Connect to the FD associated with this project
						doConnect( workbenchPart );
						Refresh refresh = new Refresh( workbenchPart, this, false );
						refresh.performRefresh();
					}
					catch( CoreException e )
					{
						ConnectionManager.setCurrentProject( null );
						throw e;
					}
				}
		}

		// Both flags are cleared only on success, or when this project is already current.
		mEnsuringConnection = false;
		mFailedToConnect = false;
		
		return true;
	}
	
	/**
	 * Returns the name of the boot file of this project's associated FD
	 */
	public String getBootFile()
	{
		// Properties are reloaded here because the project may have been closed when this object
		// was built.
		getProperties();
		return mBootFile;
	}

	/**
	 * Returns whether we're in standalone mode
	 */	
	public Boolean getStandalone()
	{
		return mStandalone;
	}
	public void setStandalone(boolean isStandalone)
	{
		mStandalone = isStandalone;
	}
	
	public Boolean hasPlacementModel()
	{
		return mHasPlacementModel;
	}
	
	public void setHavePlacementModel( boolean havePlacementModel )
	{
		mHasPlacementModel = havePlacementModel;
	}

	/**
	 * Returns the name of the last project directory generated for this project
	 */		
	public String getLastGeneratedProjectDir()
	{
		try
		{
			String value = mProject.getPersistentProperty( new QualifiedName( "com.dorvevik.assist.core", PROJECT_DIR_PROPERTY ) );
			// A missing or unreadable property reads as an empty string.
			return value != null ? value : "";
		}
		catch( CoreException e )
		{
			return "";
		}
	}

	/**
	 * Returns true if project should be overwritten
	 */		
	public boolean getLastGeneratedFileOverwrite()
	{
		try
		{
			String value = mProject.getPersistentProperty( new QualifiedName( "com.dorvevik.assist.core", FILE_OVERWRITE ) );
			// Only "true", in any case, counts as true. A missing value counts as false.
			return (value != null && value.equalsIgnoreCase( "true" ) ) ? true : false;
		}
		catch( CoreException e )
		{
			return false;
		}
	}

	/**
	 * Returns the name of the last project generated for this project
	 */		
	public String getLastGeneratedProjectName()
	{
		try
		{
			String value = mProject.getPersistentProperty( new QualifiedName( "com.dorvevik.assist.core", PROJECT_NAME_PROPERTY ) );
			return value != null ? value : "";
		}
		catch( CoreException e )
		{
			return "";
		}
	}

	/**
	 * Returns the type of the last project generated for this project
	 */
	public int getLastGeneratedProjectType()
	{
		try
		{
			String value = mProject.getPersistentProperty( new QualifiedName( "com.dorvevik.assist.core", PROJECT_TYPE_PROPERTY ) );
			return value == null ? 0 : Integer.parseInt( value );
		}
		catch( CoreException e )
		{
			return NO_PROJECT;
		}
	}

	/**
	 * Returns the underlying Eclipse project associated with this Objectivity project
	 */
	public IProject getProject()
	{
		return mProject;
	}

	/**
	 * We always have children, even if it's not the children we care
	 * about, so we can be expanded.
	 */
	@Override
	public boolean hasChildren()
	{
		return true;
	}
	
	/**
	 * Returns whether we think we have a valid boot file
	 */
	public boolean hasValidBootFile()
	{
		// No boot file at all
		if( mBootFile == null || mBootFile.equals( "" ) )
			return false;
		
		File file = new File( mBootFile );
		
		// No file with that name
		if( !file.exists() || file.isDirectory() )
			return false;
		
		// See if the file is a boot file; this needs oofile to be in the path
		ProcessRunResult runResult;
		
		try 
		{
			String[] cmd = new String[ 2 ];
			cmd[ 0 ] = "oofile";
			cmd[ 1 ] = mBootFile;
			runResult = ProcessRunner.run( cmd );
		} 
		catch( IOException e ) 
		{
			// oofile couldn't be run; don't treat the boot file as invalid
			return true; 
		} 

		// It's not a boot file
		if( runResult.getStdout().indexOf( "File Type : Boot File" ) == -1 )
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns whether this component is the same node as the given component
	 */
	@Override
	public boolean isSameNode( IModelComponent component )
	{
		return component == this;
	}	

	/**
	 * Reconnects this project's FD
	 * @throws CoreException 
	 */
	public void reconnect() throws CoreException
	{		
		// Ensure we're connected	
		ensureConnected( false );
		// With retryIfNecessary false, this throws if the previous attempt failed, so reconnect
		// never retries a failed connection. State is cleared before connecting again.
		clearAssistApiState();
		ConnectionManager.connect( this );			

			IWorkbenchPart workbenchPart = CorePlugin.getActivePage().getActivePart();
			Refresh refresh = new Refresh( workbenchPart, this, false );
			refresh.performRefresh();
	}
	
	/**
	 * Sets the name of the last generated project directory
	 */
	public void setLastGeneratedProjectDir( String projectDir )
	{
		try
		{
			mProject.setPersistentProperty( new QualifiedName( "com.dorvevik.assist.core", PROJECT_DIR_PROPERTY ), projectDir );
		}
		catch( CoreException e )
		{
		}
	}

	/**
	 * Sets the name of the last generated project
	 */
	public void setLastGeneratedProjectName( String projectName )
	{
		try
		{
			mProject.setPersistentProperty( new QualifiedName( "com.dorvevik.assist.core", PROJECT_NAME_PROPERTY ), projectName );
		}
		catch( CoreException e )
		{
		}
	}

	/**
	 * Sets the type of the last generated project
	 */
	public void setLastGeneratedProjectType( int projectType )
	{
		try
		{
			// Stored as decimal text and read back with Integer.parseInt.
			mProject.setPersistentProperty( new QualifiedName( "com.dorvevik.assist.core", PROJECT_TYPE_PROPERTY ), Integer.toString( projectType ) );
		}
		catch( CoreException e )
		{
		}
	}

	/**
	 * Sets whether to overwrite file when a project is generated
	 */
	public void setLastGeneratedFileOverwrite( Boolean fileOverwrite )
	{
		try
		{
			// Stored as "true" or "false", which getLastGeneratedFileOverwrite reads back.
			mProject.setPersistentProperty( new QualifiedName( "com.dorvevik.assist.core", FILE_OVERWRITE ), fileOverwrite.toString() );
		}
		catch( CoreException e )
		{
		}
	}

	/**
	 * Returns the provider of the default set of children for this element
	 */
	public IModelComponentChildProvider getDefaultChildProvider()
	{
		return smChildrenProvider;
	}

	/**
	 * Attempts to connect to the FD associated with this project
	 */
	private void doConnect( IWorkbenchPart workbenchPart ) throws CoreException
	{
		try
		{
			ConnectionManager.connect( this );
		}
		catch( CoreException e )
		{
			// Check if it's a license error
			if( e.getMessage().indexOf( "license" ) == -1 )
			{
				mEnsuringConnection = false;
				throw e;
			}
			
			// Use license wizard for that type of error
			LicenseWizard wizard = new LicenseWizard( e, mBootFile );
			WizardDialog dialog = new WizardDialog( workbenchPart.getSite().getShell(), wizard );
			dialog.setPageSize( 600, 400 );
			if( dialog.open() != 0 )
			{
				mEnsuringConnection = false;
				throw e; 
			}
			else
			{
				// User updated the license and we reattempt to connect
				doConnect( workbenchPart );
				return;
			}			
		}
	}
		
	/**
	 * Gets information from project persistent properties
	 */
    private void getProperties()
    {
		// Loaded at most once. A closed project or a failed read leaves mPropertiesRetrieved
		// false, so the next call tries again.
		if( !mPropertiesRetrieved && mProject != null && mProject.isOpen() )
		{
	    	try 
			{
				mBootFile = mProject.getPersistentProperty( new QualifiedName( "com.dorvevik.assist.core", BOOT_FILE_PROPERTY ) );
	 		}
			catch( CoreException e ) 
			{
				return;
			}
	   
			mPropertiesRetrieved = true;
		}
    }
    
	/**
	 * Checks if an attribute has a certain value
	 */
	@Override
	public boolean testAttribute( Object target, String attributeName, String attributeValue )
	{		
		if( super.testAttribute( target, attributeName, attributeValue ) ) 
		{
			return true;
		}
		else if( attributeName.equals( "isConnected" ) ) 
		{
			// Only the value "true" asks whether this project is current. Any other value asks
			// whether it is not.
			if( attributeValue.equals( "true" ) )
			{
				return ConnectionManager.getCurrentProject() == this;
			}
			else
			{
				return ConnectionManager.getCurrentProject() != this;
			}
		}
		
		return false;
	}
}
