/*
 * Looks up the remote server object over RMI on its own thread so the caller does not wait, hands
 * the stub to the Core and reports whether the lookup worked.
 */
package core;

import interfaces.serverInterface;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

//======================================================
//                 CLASS RMI CONNECTION TH
//======================================================

/***
 * This class is used to create a new RMI connection in a New thread
 * and reports whether the connection succeeded
***/



public class RMIConnectionTh extends Thread {
		//IP Call to RMI connection file
		private String ipCall;
		//Port Call to RMI connection file
		private String portCall;
		//Object that starts a new RMI Connection after end
		private Core object;

		//============ CONSTRUCTOR RMI============
		//Pre: objs have been initialized
		//Post: set properly variables
		public RMIConnectionTh(String ip, String port, Core object){
			this.ipCall = ip;
			this.portCall = port;
			this.object = object;
		}

		//============ RUN THREAD ==============
		//Pre: 
		//Post: look up the remote server object and report the result
		@Override
		public void run(){
			boolean success = false;
			System.out.println("Looking RMI Connection...");
			String dir = "rmi://" + this.ipCall + ":" + this.portCall + "/obj";

			try{
				// The stub is stored before success is set, so a false report means this thread
				// stored no stub.
				this.object.setObjectServer((serverInterface) Naming.lookup(dir));
				success = true;
				System.out.println("Client ready...");
			}catch (MalformedURLException | RemoteException | NotBoundException e){
		    	System.out.println("Connection not found");
			}
			// Runs after a successful lookup and after any of the three caught failures.
			this.object.RMIComplete(success);
		}


	}
