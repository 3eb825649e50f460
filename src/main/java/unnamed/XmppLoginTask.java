/*
 * Runs a registration against a server on its own thread. connect stores the domain and starts
 * run, which resolves the address, opens a session and hands the server's form to the
 * SocketReader. It then polls once a second until setResponse or cancelWait supplies an answer. A
 * "result" reply becomes a Message with the username, server and password for the listener; any
 * other outcome becomes a notice for registration.fail. setUsername and setPassword must be called
 * before the answer is supplied, because run reads them only then.
 */
package unnamed;

import multime.MultiME;

public final class XmppLoginTask
implements Runnable
{

    static
    {
        MultiME.classLoaded("bx");
    }

    public XmppLoginTask( LoginListener listener )
    {
        registration = new SocketReader( this );
        this.listener = listener;
    }

    public final void disconnect()
    {
        registration.stop();
    }

    public final void run()
    {
        String notice;
        notice = null;
        XmlElement element = null;
        try
        {
            session = new XmppSession();
            ServerResolver resolver = new ServerResolver();
            String address = resolver.resolve( account );
            resolver.query.cancel();
            // fall back to the default client port when no address was resolved
            element = session.open( account, new StringBuffer()
                .append("socket://").append( StringUtil.isEmpty( address )
                    ? new StringBuffer().append( account ).append( ":5222" ).toString()
                    : address ).toString() );
            registration.start( element.getChild(0), element );
            // wait until the registration form has been answered or cancelled
            while (response == null)
                try { Thread.sleep(1000L); } catch (Exception ex) {}
            if ( 0 == response.length() )
                throw new XmppException(0, 0);
            element = session.receive( response );
            if ( "result".equals( element.getAttribute( "type" ) ) )
            {
                Message m = new Message();
                m.type = 2;
                // The account jid is username@server; for example "ann" and "srv" give "ann@srv".
                m.to = new StringBuffer().append( username )
                    .append( "@" )
                    .append( account ).toString();
                m.value = password;
                m.text = "";
                m.complete = true;
                listener.onResult(
                    MessageIds.nextId(), m );
            } else
            {
                notice = XmppSession.errorText(
                    element.getChildText("error") );
            }
        }
        catch (XmppException ex)
        {
            ex.printStackTrace();
            // An ended stream is reported; the cancel signal closes the form quietly.
            if (!"".equals(response)) notice = "The connection was closed.";
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            notice = "The server can't be reached.";
        }
        // Any failure while closing is ignored, including when the session was never created.
        try
        {
            session.close();
        }
        catch (Exception ex)
        {
        }
        // Notice stays null on success and after a cancel; an error stanza or a failed step
        // reaches registration.fail.
        if (notice == null) {
            registration.form.close();
            listener = null;
            return;
        }
        registration.fail(notice);
    }

    final void setUsername( String jid )
    {
        username = jid;
    }

    final void setPassword( String s )
    {
        password = StringUtil.trim( s );
    }

    final void setResponse(String response)
    {
        this.response = response;
    }

    /**
     * Every call starts a new thread running this task.
     */
    final void connect( String domain )
    {
        account = domain;
        new Thread(this).start();
    }

    final void cancelWait()
    {
        response = "";
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("bx");
    }

    public static void staticSuperCleaningRoutine()
    {
    }


    private SocketReader registration;
    private XmppSession session;
    private LoginListener listener;
    private String account = "";
    /**
     * Written by the caller's thread and read by the polling loop in run; volatile makes that
     * write visible to the loop.
     */
    private volatile String response = null;
    private String username;
    private String password;
}
