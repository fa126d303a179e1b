/*
 * Runs an HTTP request described by string parameters and reports the outcome as
 * HttpConnectionRespond. onMessage fills an HttpRequest with url, method, Base64 body and id. It
 * fills a RequestTask with user agent, host trust flag, basic credentials, headers, redirect flag
 * and a callback. It then runs the task on the shared AsyncTask thread pool. Each call replaces
 * bridge.httpClient with a new HttpRequester, and the request objects are created from that
 * instance.
 */
package jp.co.mellenex.example_browser;

import android.os.AsyncTask;
import android.util.Base64;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

// url, method_type, header_num, header_N, data, user_agent, id, basic_user, basic_password, self_signed(true/false),
// redirect(true/false)
final class HttpConnectionReceiver implements RPC.Receiver
{
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters)
    {
        String url = NativeBridge.getParam(parameters, "url", "");
        // Without a url the method returns silently, so the web side gets no HttpConnectionRespond
        // for that call.
        if( !url.equals("") )
        {
            String method = NativeBridge.getParam(parameters, "method_type", "GET");
            // HttpRequest and RequestTask are inner classes, so they need an enclosing
            // HttpRequester instance. This one is also kept on the bridge.
            bridge.httpClient = new HttpRequester();
            HttpRequester.HttpRequest http_request = bridge.httpClient.new HttpRequest();

            http_request.url = url;
            http_request.method = method;

            HttpRequester.RequestTask request_task = bridge.httpClient.new RequestTask();

            String user_agent = NativeBridge.getParam(parameters, "user_agent", "");
            if( !user_agent.equals(""))
            {
                request_task.userAgent = user_agent;
            }

            // Only the exact string true sets trustAllHosts. Any other value, including True,
            // leaves it false.
            String self_signed = NativeBridge.getParam(parameters, "self_signed", "false");
            if( self_signed.equals("true")) {
                request_task.trustAllHosts = true;
            } else {
                request_task.trustAllHosts = false;
            }

            String username = NativeBridge.getParam(parameters, "basic_user", "");
            String password = NativeBridge.getParam(parameters, "basic_password", "");
            // Credentials are set only when basic_user is non-empty. An empty password is then
            // passed along as it is.
            if( !username.equals("")) {
                request_task.username = username;
                request_task.password = password;
            }

            // header_num and id go through parseInt, which throws NumberFormatException on
            // non-numeric text before any request starts. Headers are read as header_0 to
            // header_(n-1). Empty entries and entries without a colon are skipped.
            int header_num = Integer.parseInt(NativeBridge.getParam(parameters, "header_num", "0"));
            for( int i = 0; i < header_num; ++i )
            {
                String header = NativeBridge.getParam(parameters, "header_" + String.valueOf(i), "");
                if( !header.equals(""))
                {
                    // Splitting with limit 2 keeps colons inside the value. For example, X-A: b:c
                    // gives the name X-A and the value " b:c", leading space included.
                    String[] header_divs = header.split(":", 2);
                    if( header_divs.length == 2 )
                    {
                        request_task.headers.put(header_divs[0], header_divs[1]);
                    }
                }
            }

            String data = NativeBridge.getParam(parameters, "data", "");
            // An empty data string decodes to a zero-length array, so the body is set with
            // bodyLength 0 rather than left unset.
            byte[] msg = Base64.decode(data, Base64.NO_WRAP | Base64.NO_PADDING);
            if( msg != null)
            {
                http_request.body = msg;
                http_request.bodyLength = msg.length;
            }

            String id = NativeBridge.getParam(parameters, "id", "0");
            http_request.id = Integer.parseInt(id);

            String redirect = NativeBridge.getParam(parameters, "redirect", "true");
            // Redirects default to on. Any value other than the exact string true turns them off.
            if( redirect.equals("true")) {
                request_task.followRedirects = true;
            } else {
                request_task.followRedirects = false;
            }

            request_task.callback = new HttpRequester.ResultCallback() {
                @Override
                public void onResult(HttpRequester.HttpResponse rd) {
                    HashMap<String, String> int_params = new HashMap<String, String>();
                    int_params.put("result_code", String.valueOf(rd.statusCode));

                    // The body is Base64-encoded only when receivedSize is positive, so an empty
                    // response has no data key. An encoding exception just omits data.
                    if( rd.receivedSize > 0 )
                    {
                        try {
                            String encode_data = Base64.encodeToString(rd.body, Base64.NO_WRAP | Base64.NO_PADDING);
                            if( encode_data != null )
                            {
                                int_params.put("data", encode_data);
                            }
                        } catch(Exception e )
                        {}
                    }

                    // Headers are sent as header_i entries of the form name:::value, using the
                    // value's toString. The loop stops after 20 entries (header_0 to header_19),
                    // while header_num is the map's size.
                    if( rd.headers != null && rd.headers.size() > 0)
                    {
                        int_params.put("header_num", String.valueOf(rd.headers.size()));
                        int i = 0;
                        for(String hk : rd.headers.keySet() )
                        {
                            String hv = rd.headers.get(hk).toString();
                            int_params.put("header_" + String.valueOf(i), hk + ":::" + hv);
                            i ++;
                            if(i == 20) {
                                break;
                            }
                        }
                    }

                    bridge.mainView.queueMessageWithParams("HttpConnectionRespond", int_params);
                }
            };

            request_task.network = null;
            // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
            // waiting behind them on the default serial executor.
            request_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpRequester.HttpRequest[]{http_request});

        }
    }

    HttpConnectionReceiver(NativeBridge bridge) { this.bridge = bridge; }
};
