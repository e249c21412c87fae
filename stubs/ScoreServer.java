// Stand-in for the game's score server, which can't be had: it keeps the scores sent to
// scoresubmission.asp while it runs and answers globalhighscore1.asp with the best ten.
// Start: java -cp target/classes ScoreServer <port>; the game reaches it as its HTTP proxy.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public final class ScoreServer
{
    private final List<String[]> scores = new ArrayList<String[]>();
    private final HttpServer server;

    public ScoreServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException
    {
        new ScoreServer(Integer.parseInt(args[0]));
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        // Behind a proxy the request line carries the whole URL; only its path and query count.
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        StringBuilder body = new StringBuilder();
        int status = 200;
        if (path.endsWith("/scoresubmission.asp"))
        {
            int score = Integer.parseInt(param(query, "score"));
            int at = 0;
            while (at < scores.size() && Integer.parseInt(scores.get(at)[1]) >= score)
            {
                at++;
            }
            scores.add(at, new String[] {param(query, "name"), String.valueOf(score)});
            body.append("OK");
        }
        else if (path.endsWith("/globalhighscore1.asp"))
        {
            for (int rank = 1; rank <= 10; rank++)
            {
                if (rank <= scores.size())
                {
                    String[] row = scores.get(rank - 1);
                    body.append(rank).append(' ').append(row[0]).append(' ').append(row[1]);
                }
                body.append("~~");
            }
        }
        else
        {
            status = 404;
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String param(String query, String name) throws IOException
    {
        for (String pair : query.split("&"))
        {
            if (pair.startsWith(name + "="))
            {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }
}
