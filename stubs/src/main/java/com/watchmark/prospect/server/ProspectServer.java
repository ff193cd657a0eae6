/* Stand-in for the Prospect server: starts its database, EJB container and naming service. */
package com.watchmark.prospect.server;

import com.ibm.cli.ixport.report.api.impl.UnsecureIXportApi;
import com.ibm.cli.ixport.report.client.IXportSessionHome;
import com.ibm.cli.ixport.report.client.UnsecureIXportSessionHome;
import com.ibm.cli.ixport.report.ejb.IXportSessionBean;
import com.watchmark.common.ejb.EJBContainer;
import com.watchmark.prospect.api.security.SecurityManagerBean;
import com.watchmark.prospect.api.security.SecurityManagerRemoteHome;
import com.watchmark.prospect.datasources.WmDataSourceUtil;
import com.watchmark.prospect.enterprise.api.client.WmDataSourceSessionHome;
import com.watchmark.prospect.enterprise.api.client.WmEnterpriseMappingSessionHome;
import com.watchmark.prospect.enterprise.api.client.WmMetaDataSessionHome;
import com.watchmark.prospect.enterprise.api.client.WmUDCEditorSessionHome;
import com.watchmark.prospect.enterprise.api.impl.WmDataSourceBean;
import com.watchmark.prospect.enterprise.api.impl.WmEnterpriseMappingBean;
import com.watchmark.prospect.enterprise.api.impl.WmMetaDataBean;
import com.watchmark.prospect.enterprise.api.impl.WmUDCEditorBean;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportDefinitionSessionHome;
import com.watchmark.prospect.enterprise.api.reportDefImpl.WmReportDefinitionBean;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.CompositeName;

import org.jnp.interfaces.Naming;

/**
 * The stand-in Prospect server: an embedded H2 database made from the seed script (datasources,
 * module deployments, users), the in-memory document store with each user's folder and
 * /Users/public/, the EJB container with the ixport and Prospect session beans, and the jnp naming
 * service on the port. One server runs in a VM at a time.
 */
public class ProspectServer
{
	private static int databases = 0;

	private final ServerSocket bootstrap;
	private final NamingServer naming = new NamingServer();
	private final EJBContainer container = new EJBContainer(ProspectServer::authenticate);
	private final String jdbcUrl;

	private ProspectServer(int port, String seedScript) throws Exception
	{
		if (System.getProperty("java.rmi.server.hostname") == null)
		{
			System.setProperty("java.rmi.server.hostname", "localhost");
		}
		jdbcUrl = "jdbc:h2:mem:prospect" + (++databases) + ";DB_CLOSE_DELAY=-1";
		try (Connection connection = DriverManager.getConnection(jdbcUrl); Statement statement = connection.createStatement())
		{
			statement.execute("RUNSCRIPT FROM '" + seedScript.replace("'", "''") + "'");
		}
		WmDataSourceUtil.setUrl(jdbcUrl);

		DocumentStore store = new DocumentStore();
		DocumentStore.setCurrent(store);
		store.createFolders("/Users/public/", null);
		for (Object[] user : Database.query("SELECT user_id FROM pe_user"))
		{
			store.createFolders("/Users/" + user[0] + "/", (String) user[0]);
		}

		container.deploy("IXportHome", IXportSessionHome.class, IXportSessionBean.class, true);
		container.deploy("UnsecureIXportHome", UnsecureIXportSessionHome.class, UnsecureIXportApi.class, false);
		container.deploy("WmReportDefinitionHome", WmReportDefinitionSessionHome.class, WmReportDefinitionBean.class, true);
		container.deploy("WmUDCEditorHome", WmUDCEditorSessionHome.class, WmUDCEditorBean.class, true);
		container.deploy("WmEnterpriseMappingHome", WmEnterpriseMappingSessionHome.class, WmEnterpriseMappingBean.class, true);
		container.deploy("WmDataSourceHome", WmDataSourceSessionHome.class, WmDataSourceBean.class, true);
		container.deploy("WmMetaDataHome", WmMetaDataSessionHome.class, WmMetaDataBean.class, true);
		container.deploy("SecurityManagerHome", SecurityManagerRemoteHome.class, SecurityManagerBean.class, true);
		container.start();
		for (String jndiName : container.getJndiNames())
		{
			naming.rebind(new CompositeName(jndiName), container.getRemoteHome(jndiName), null);
		}

		// jnp bootstrap: every connection is answered with the naming service's RMI stub
		MarshalledObject<Naming> namingStub = new MarshalledObject<Naming>((Naming) UnicastRemoteObject.exportObject(naming, 0));
		bootstrap = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!bootstrap.isClosed())
			{
				try (Socket socket = bootstrap.accept(); ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream()))
				{
					out.writeObject(namingStub);
				}
				catch (IOException e)
				{
					// the client went away, or the server stopped
				}
			}
		}, "jnp-bootstrap-" + port);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a server on the port with the database made from the seed script. */
	public static ProspectServer start(int port, String seedScript) throws Exception
	{
		return new ProspectServer(port, seedScript);
	}

	public void stop() throws Exception
	{
		bootstrap.close();
		UnicastRemoteObject.unexportObject(naming, true);
		container.stop();
		try (Connection connection = DriverManager.getConnection(jdbcUrl); Statement statement = connection.createStatement())
		{
			statement.execute("SHUTDOWN");
		}
	}

	/** The roles of the user, or null when the password is not the user's. */
	private static Set<String> authenticate(String username, String password) throws Exception
	{
		List<Object[]> rows = Database.query("SELECT roles FROM pe_user WHERE user_id = ? AND password = ?", username, password);
		if (rows.isEmpty())
		{
			return null;
		}
		Set<String> roles = new HashSet<String>();
		for (String role : ((String) rows.get(0)[0]).split(","))
		{
			roles.add(role.trim());
		}
		return roles;
	}

	/** Usage: ProspectServer PORT SEED.sql */
	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Prospect stand-in server ready on localhost:" + args[0]);
	}
}
