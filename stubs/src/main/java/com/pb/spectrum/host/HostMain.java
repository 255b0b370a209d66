// Stand-in for the hosting platform: loads the module and serves its @Manager beans over REST.
package com.pb.spectrum.host;

import com.g1.dcg.manager.Manager;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the host: the host context with the module, and the REST services at host.uri.
 */
public final class HostMain {

  private HostMain() {
  }

  /**
   * Publishes every @Manager bean of the context as a JAX-RS resource, JSON by Jackson.
   */
  public static HttpServer serve(ApplicationContext context, URI uri) {
    ResourceConfig config = new ResourceConfig().register(JacksonFeature.class);
    context.getBeansWithAnnotation(Manager.class).values().forEach(config::register);
    return JdkHttpServerFactory.createHttpServer(uri, config);
  }

  public static void main(String[] args) {
    ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host-context.xml");
    URI uri = URI.create(System.getProperty("host.uri", "http://localhost:8080/rest/"));
    HttpServer server = serve(context, uri);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      server.stop(0);
      context.close();
    }));
    System.out.println("Serving the virtual data store runtime at " + uri + " (Ctrl-C stops)");
  }
}
