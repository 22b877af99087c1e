package com.vallafen.service.httplibrary;

import java.util.concurrent.CountDownLatch;

// Does the Unity host's part: the game's scripts create HttpSender through JNI,
// call sendHttpRequest and hand in an HttpCallback. Unity is not here, so this does that once.
public class HttpSenderExample {

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: HttpSenderExample URL [METHOD] [CONTENT]");
            System.exit(2);
        }
        String url = args[0];
        String method = args.length > 1 ? args[1] : "GET";
        String content = args.length > 2 ? args[2] : null;
        CountDownLatch done = new CountDownLatch(1);

        // The two delays allow two retries; headers are one flat "name, value, name, value" list.
        new HttpSender(false).sendHttpRequest(1, url, method, content, 5, new int[] {500, 1000}, 2,
                "Content-Type, text/plain, X-Client, HttpSenderExample",
                (taskId, response, errorType, errorData, responseCode) -> {
                    System.out.println("taskId: " + taskId);
                    System.out.println("response: " + response);
                    System.out.println("errorType: " + errorType);
                    System.out.println("errorData: " + errorData);
                    System.out.println("responseCode: " + responseCode);
                    done.countDown();
                });
        // The callback may arrive on another thread, so main must wait for it before exiting.
        done.await();
        System.exit(0);
    }
}
