/*
 * Tests the generated gRPC code for GlobalSettingsService over an in-process channel. A map-backed
 * service is bound, SetBoolean stores a value, and GetBoolean reads it back through the blocking,
 * future and async stubs. A base service with no overrides must answer UNIMPLEMENTED. The service
 * descriptor must list exactly GetBoolean and SetBoolean, with names that match the protobuf
 * descriptors. Each test calls start to create the server and channel, and stop shuts them down
 * afterwards.
 */
package com.vallalor.core.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.GetBooleanRequest;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.GetBooleanResponse;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.SetBooleanRequest;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.SetBooleanResponse;

import io.grpc.BindableService;
import io.grpc.ManagedChannel;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServiceDescriptor;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.protobuf.ProtoMethodDescriptorSupplier;
import io.grpc.protobuf.ProtoServiceDescriptorSupplier;
import io.grpc.stub.StreamObserver;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GlobalSettingsServiceGrpcTest {
  /**
   * Both stay null until start runs, which is why stop checks server before shutting down.
   */
  private Server server;
  private ManagedChannel channel;

  /** Keeps the booleans in a map, as a server of the service does. */
  static class MapSettingsService extends GlobalSettingsServiceGrpc.GlobalSettingsServiceImplBase {
    /**
     * A concurrent map is used because calls can be handled on more than one server thread.
     */
    private final Map<String, Boolean> settings = new ConcurrentHashMap<>();

    @Override
    public void getBoolean(GetBooleanRequest request, StreamObserver<GetBooleanResponse> responseObserver) {
      // A key never set reads false through getOrDefault, so GetBoolean never fails for an unknown
      // key.
      responseObserver.onNext(GetBooleanResponse.newBuilder()
          .setValue(settings.getOrDefault(request.getKey(), false)).build());
      // A unary call needs one onNext followed by onCompleted; without the completion the client
      // would go on waiting for the call to end.
      responseObserver.onCompleted();
    }

    @Override
    public void setBoolean(SetBooleanRequest request, StreamObserver<SetBooleanResponse> responseObserver) {
      settings.put(request.getKey(), request.getValue());
      // SetBoolean has no result to return, so it answers with the empty default message.
      responseObserver.onNext(SetBooleanResponse.getDefaultInstance());
      responseObserver.onCompleted();
    }
  }

  private void start(BindableService service) throws Exception {
    // A fresh generated name pairs this test's server and channel and keeps them apart from
    // servers in other tests.
    String name = InProcessServerBuilder.generateName();
    // The in-process server opens no network port; clients reach it only through a channel built
    // with the same name.
    server = InProcessServerBuilder.forName(name).addService(service).build().start();
    channel = InProcessChannelBuilder.forName(name).build();
  }

  @AfterEach
  void stop() {
    if (server != null) {
      // shutdownNow cancels any calls still running rather than waiting for them to end.
      channel.shutdownNow();
      server.shutdownNow();
    }
  }

  @Test
  void setsAndReadsBackThroughEachStub() throws Exception {
    start(new MapSettingsService());
    GetBooleanRequest get = GetBooleanRequest.newBuilder().setKey("feature.enabled").build();

    // The blocking call returns only after the server has stored the value and replied, so every
    // later get sees true.
    GlobalSettingsServiceGrpc.newBlockingStub(channel)
        .setBoolean(SetBooleanRequest.newBuilder().setKey("feature.enabled").setValue(true).build());

    assertTrue(GlobalSettingsServiceGrpc.newBlockingStub(channel).getBoolean(get).getValue());
    // The future stub's result is awaited for at most 10 seconds, so a lost reply fails the test
    // instead of hanging it.
    assertTrue(GlobalSettingsServiceGrpc.newFutureStub(channel).getBoolean(get)
        .get(10, TimeUnit.SECONDS).getValue());
    CompletableFuture<GetBooleanResponse> async = new CompletableFuture<>();
    // The async stub delivers the reply to these callbacks on another thread, and the
    // CompletableFuture hands it back to the test thread.
    GlobalSettingsServiceGrpc.newStub(channel).getBoolean(get, new StreamObserver<>() {
      @Override public void onNext(GetBooleanResponse value) { async.complete(value); }
      // Completing exceptionally makes the get below throw the call's error at once instead of
      // waiting out the timeout.
      @Override public void onError(Throwable t) { async.completeExceptionally(t); }
      @Override public void onCompleted() {}
    });
    assertTrue(async.get(10, TimeUnit.SECONDS).getValue());
  }

  @Test
  void methodNotOverriddenAnswersUnimplemented() throws Exception {
    // The anonymous subclass overrides nothing, so each method uses the base implementation.
    start(new GlobalSettingsServiceGrpc.GlobalSettingsServiceImplBase() {});

    StatusRuntimeException error = assertThrows(StatusRuntimeException.class,
        () -> GlobalSettingsServiceGrpc.newBlockingStub(channel)
            .setBoolean(SetBooleanRequest.newBuilder().setKey("k").setValue(true).build()));
    // The base implementation answers with status UNIMPLEMENTED, which the blocking stub raises as
    // StatusRuntimeException.
    assertEquals(Status.Code.UNIMPLEMENTED, error.getStatus().getCode());
  }

  @Test
  void serviceDescriptorMatchesTheProtoFile() {
    ServiceDescriptor descriptor = GlobalSettingsServiceGrpc.getServiceDescriptor();
    assertEquals(GlobalSettingsServiceGrpc.SERVICE_NAME, descriptor.getName());
    // gRPC full method names have the form service name, slash, method name.
    assertEquals(Set.of(GlobalSettingsServiceGrpc.SERVICE_NAME + "/GetBoolean",
            GlobalSettingsServiceGrpc.SERVICE_NAME + "/SetBoolean"),
        descriptor.getMethods().stream().map(MethodDescriptor::getFullMethodName).collect(Collectors.toSet()));

    // The schema descriptor ties the gRPC service to its protobuf descriptor, whose full name must
    // equal SERVICE_NAME.
    assertEquals(GlobalSettingsServiceGrpc.SERVICE_NAME,
        ((ProtoServiceDescriptorSupplier) descriptor.getSchemaDescriptor()).getServiceDescriptor().getFullName());
    for (MethodDescriptor<?, ?> method : descriptor.getMethods()) {
      // gRPC separates service and method with '/' and protobuf uses '.', so SERVICE_NAME +
      // "/GetBoolean" must match the protobuf name SERVICE_NAME + ".GetBoolean".
      assertEquals(method.getFullMethodName().replace('/', '.'),
          ((ProtoMethodDescriptorSupplier) method.getSchemaDescriptor()).getMethodDescriptor().getFullName());
    }
  }
}
