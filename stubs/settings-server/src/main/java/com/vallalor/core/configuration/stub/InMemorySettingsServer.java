// Stand-in for the real GlobalSettingsService server, which can't be had: keeps the booleans in memory.
package com.vallalor.core.configuration.stub;

import com.vallalor.core.configuration.GlobalSettingsServiceGrpc;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.GetBooleanRequest;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.GetBooleanResponse;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.SetBooleanRequest;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.SetBooleanResponse;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Answers GetBoolean from the booleans set through SetBoolean; a key never set reads false. */
public class InMemorySettingsServer extends GlobalSettingsServiceGrpc.GlobalSettingsServiceImplBase {

  private final Map<String, Boolean> m_settings = new ConcurrentHashMap<>();

  @Override
  public void getBoolean(GetBooleanRequest request, StreamObserver<GetBooleanResponse> responseObserver) {
    boolean value = m_settings.getOrDefault(request.getKey(), false);
    responseObserver.onNext(GetBooleanResponse.newBuilder().setValue(value).build());
    responseObserver.onCompleted();
  }

  @Override
  public void setBoolean(SetBooleanRequest request, StreamObserver<SetBooleanResponse> responseObserver) {
    m_settings.put(request.getKey(), request.getValue());
    responseObserver.onNext(SetBooleanResponse.getDefaultInstance());
    responseObserver.onCompleted();
  }

  /** Serves the settings on the loopback address at the port given as the first argument. */
  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(args[0]);
    Server server = NettyServerBuilder
        .forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        .addService(new InMemorySettingsServer())
        .build()
        .start();
    System.out.println("GlobalSettingsService stand-in listening on " + server.getListenSockets());
    server.awaitTermination();
  }
}
