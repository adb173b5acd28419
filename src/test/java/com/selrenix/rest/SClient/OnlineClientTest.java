/*
 * Tests the online client against a fresh StandInServer for each test. That server listens on a
 * free local port and is the only entry of a TrustedServerList. Each test first waits up to 30
 * seconds for its ApacheClient to report online, then registers and logs in users with a fixed
 * password. The four tests cover a document stored by one session and read in a second, collection
 * loading with one request held back by a proxy, logging in again without credentials, and sending
 * a message through fetched user specs. Callback-style calls are turned into blocking waits of up
 * to 60 seconds by done and collection.
 */
package com.selrenix.rest.SClient;

import static com.selrenix.rest.StartedProgram.done;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SDocCollection;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.Message.SimpleMessage;
import com.selrenix.rest.SClient.Message.UnInviteYouMessage;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.User.UserSpecs;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.http.ApacheClient;
import com.selrenix.rest.crypt.DocKey;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;

import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.server.StandInServer;

/** The online client (ApacheClient, RestUserAdapter, SDocCollection) against the server stand-in. */
public class OnlineClientTest {

    private StandInServer server;
    private TrustedServerList servers;

    /**
     * A new server for each test, so users registered in one test are not seen in another.
     */
    @Before
    public void start() throws Exception {
        server = new StandInServer(0, null);
        servers = new TrustedServerList("http://127.0.0.1:" + server.getPort() + "/", "test");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void registeredUserWritesADocumentAndReadsItInTheNextSession() throws Exception {
        ApacheClient firstClient = new ApacheClient(servers);
        ApacheClient secondClient = new ApacheClient(servers);
        RestUserAdapter first = new RestUserAdapter(firstClient, servers);
        RestUserAdapter second = new RestUserAdapter(secondClient, servers);
        // both start offline and go online with their first ping
        for (int i = 0; i < 300 && !(firstClient.getConnectionState().isOnline() && secondClient.getConnectionState().isOnline()); i++) {
            Thread.sleep(100);
        }
        assertTrue(done(r -> first.registerUser(r, "anna@example.org", "Geheim-123", "Anna", "Berg")));
        // A wrong password must make login report false; the right one then succeeds.
        assertFalse(done(r -> first.login(r, "anna@example.org", "falsch")));
        assertTrue(done(r -> first.login(r, "anna@example.org", "Geheim-123")));

        Document doc = new Document();
        SimpleMessage note = new SimpleMessage();
        note.titel = "Einkauf";
        note.message = "Milch, Brot";
        doc.add(note);
        // The key is added to the user's key bound, and the user is updated on the server, before
        // the document is created with this key.
        DocKey key = new DocKey();
        first.getKeyBound().addKey(key);
        assertTrue(done(r -> first.updateCurrentUser(r)));
        // The path of the first user's data collection; the second session reads from the same
        // path after its own login.
        String userData = first.getCurrentUser().userCollection.getPath();
        // A ClientException from createDocument is passed into the callback, so the future
        // completes exceptionally instead of running into the 60 s wait.
        SCollection created = collection(c -> {
            try {
                SDocCollection.createDocument(c, firstClient, userData, "notes", doc, key);
            } catch (ClientException ex) {
                c.onResult(null, ex);
            }
        });
        // A newly created collection is expected to report time 1.
        assertEquals(1, created.getTime());

        // A login on a second client with its own adapter gives a separate session for the same
        // user.
        assertTrue(done(r -> second.login(r, "anna@example.org", "Geheim-123")));
        SDocCollection read = (SDocCollection) collection(c -> SCollection.loadCollection(c, secondClient, userData, "notes", SDocCollection.class.getName()));
        // The note is found by its id in the loaded document, so the comparison is with the stored
        // copy, not with the local object.
        Data readNote = read.getDocController().document.findById(note.getId());
        assertEquals("Milch, Brot", ((SimpleMessage) readNote).message);

        CompletableFuture<Exception> missing = new CompletableFuture<>();
        // A name that was never created must fail with CODE_NOT_FOUND within 30 seconds.
        SCollection.loadCollection((col, ex) -> missing.complete(ex), secondClient, userData, "nothing");
        assertEquals(ClientException.CODE_NOT_FOUND, ((ClientException) missing.get(30, TimeUnit.SECONDS)).errorCode);
    }

    @Test
    public void userCollectionsLoadAlsoWhenTheMessagesArriveBeforeTheFiles() throws Exception {
        ApacheClient client = new ApacheClient(servers);
        RestUserAdapter adapter = registeredAndLoggedIn(new RestUserAdapter(client, servers), client, "ben@example.org", "Ben");
        SUser user = adapter.getCurrentUser();
        // Clearing the messages collection lets the proxy below tell when loadCollections has
        // loaded it again.
        user.userMessages = null;
        // the first request, the files collection's, is sent once the messages collection is there
        boolean[] held = {false};
        SClientApi filesLast = (SClientApi) Proxy.newProxyInstance(SClientApi.class.getClassLoader(), new Class<?>[] {SClientApi.class}, (proxy, method, args) -> {
            // Only the first submitAction is held back. The caller gets null at once, while a new
            // thread polls every 10 ms until userMessages is set and only then submits the action
            // to the real client.
            if (method.getName().equals("submitAction") && !held[0]) {
                held[0] = true;
                new Thread(() -> {
                    while (user.userMessages == null) {
                        LockSupport.parkNanos(10_000_000);
                    }
                    client.submitAction((ServerAction) args[0]);
                }).start();
                return null;
            }
            // Every other call, including later submitActions, goes straight to the real client
            // through reflection.
            return method.invoke(client, args);
        });
        // loadCollections must still report true even though the held request's action is
        // submitted only after the messages collection has arrived.
        assertTrue(done(r -> user.loadCollections(r, filesLast)));
    }

    @Test
    public void loginWithoutCredentialsLogsTheCurrentUserInAgain() throws Exception {
        ApacheClient client = new ApacheClient(servers);
        UserAdapter adapter = registeredAndLoggedIn(new UserAdapter(client, servers), client, "carla@example.org", "Carla");
        CompletableFuture<Boolean> again = new CompletableFuture<>();
        // login with only a callback must return true, hear true within 60 s, and leave the
        // adapter logged in as the same user.
        assertTrue(adapter.login((ok, ex) -> again.complete(ok)));
        assertTrue(again.get(60, TimeUnit.SECONDS));
        assertTrue(adapter.loggedIn);
        assertEquals("carla@example.org", adapter.getCurrentUser().getEmail());
    }

    @Test
    public void specsFetchedFromTheServerSendAMessageToTheirUser() throws Exception {
        ApacheClient doraClient = new ApacheClient(servers);
        RestUserAdapter dora = registeredAndLoggedIn(new RestUserAdapter(doraClient, servers), doraClient, "dora@example.org", "Dora");
        ApacheClient client = new ApacheClient(servers);
        RestUserAdapter emil = registeredAndLoggedIn(new RestUserAdapter(client, servers), client, "emil@example.org", "Emil");
        CompletableFuture<UserSpecs> fetched = new CompletableFuture<>();
        // Emil fetches Dora's specs by her suid, and then sends through those specs a message that
        // carries his own suid.
        emil.fetchUserSpecs((specs, ex) -> fetched.complete(specs), dora.getCurrentUser().suid);
        UserSpecs doraSpecs = fetched.get(60, TimeUnit.SECONDS);
        UnInviteYouMessage note = new UnInviteYouMessage("p1", "c7", emil.getCurrentUser().suid);
        assertTrue(done(r -> {
            try {
                // A ClientException thrown by sendMessage is passed into the callback as false, so
                // done fails the test instead of waiting out the 60 s.
                doraSpecs.sendMessage(r, note);
            } catch (ClientException ex) {
                r.onResult(false, ex);
            }
        }));
    }

    /** Once the client is online, registers the user with the password "Geheim-123" and logs it in. */
    private static <A extends RestUserAdapter> A registeredAndLoggedIn(A adapter, ApacheClient client, String email, String name) throws Exception {
        // Waits for the first ping to bring the client online, at most 300 × 100 ms; the bound A
        // lets callers keep their own adapter type.
        for (int i = 0; i < 300 && !client.getConnectionState().isOnline(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done(r -> adapter.registerUser(r, email, "Geheim-123", name, "Test")));
        assertTrue(done(r -> adapter.login(r, email, "Geheim-123")));
        return adapter;
    }

    /**
     * Turns a CollectionCallback into a blocking wait: a non-null collection completes the future,
     * and a null one completes it with the callback's exception.
     */
    private static SCollection collection(Consumer<SCollection.CollectionCallback> call) throws Exception {
        CompletableFuture<SCollection> result = new CompletableFuture<>();
        call.accept((col, ex) -> {
            if (col != null) {
                result.complete(col);
            } else {
                result.completeExceptionally(ex);
            }
        });
        // Throws ExecutionException when the callback reported an error, and TimeoutException
        // after 60 seconds without any answer.
        return result.get(60, TimeUnit.SECONDS);
    }
}
