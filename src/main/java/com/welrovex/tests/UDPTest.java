/*
 * Sends one request to the P2PTarget service through WelroVexMessenger and prints the reply, or
 * "null". run points the resource directory at rsrc under the working directory and builds to and
 * from addresses on the same node. It then registers a new OPeerMessageTransportFactory with the
 * shared messenger, and only after that calls request.
 */
package com.welrovex.tests;

import com.welrovex.p2p.OPeerMessageTransportFactory;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.WelroVexMessenger;
import com.welrovex.system.ResourceManager;

public class UDPTest {
    public static void main(String[] args){
        UDPTest tester = new UDPTest();
        try{
            tester.run();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void run() throws Exception{
        String userdir = System.getProperty("user.dir");
        ResourceManager.g_RsrcDir = userdir+"/rsrc";
        // Addresses take the form "SERVICE:/host". Using P2PTarget.SERVICE_BROKER here routes the
        // message to the service name P2PTarget declares.
        OMessageAddress to_msg_addr = new OMessageAddress(P2PTarget.SERVICE_BROKER+":/node1.example");
        OMessageAddress from_msg_addr = new OMessageAddress("METATRIEVE_SYNCHRONIZATION:/node1.example");
        byte[] msg = "Hello_World. This is a test being sent to com.welrovex.tests.P2PTarget.SERVICE_BROKER. Right now it's using TCP to initalize connection and then UDP to send the actual data packets.".getBytes();
        System.out.println("Test msg with length="+msg.length);
        OPeerMessageTransportFactory factory = new OPeerMessageTransportFactory();
        WelroVexMessenger messenger = WelroVexMessenger.getInstance();
        messenger.addTransportFactory(factory);
        byte[] reply = messenger.request(to_msg_addr, from_msg_addr, msg, true);
        // request can return null, so both outcomes are printed instead of decoding a missing
        // reply.
        if(reply!=null){
            System.out.println("UDPTest: reply is "+new String(reply));
        }else{
            System.out.println("UDPTest: reply is null");
        }
    }
}
