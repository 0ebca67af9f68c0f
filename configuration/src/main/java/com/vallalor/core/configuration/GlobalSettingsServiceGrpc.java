/*
 * Defines the gRPC bindings for a settings service with two unary calls, GetBoolean and
 * SetBoolean. Clients get one of three stubs from newStub, newBlockingStub or newFutureStub, and
 * each stub method starts a call on its channel with the matching method descriptor and the stub's
 * call options. On the server, a subclass of GlobalSettingsServiceImplBase overrides the two
 * handlers. Its bindService wraps each handler in a MethodHandlers tagged with an int id, which
 * sends incoming requests back to the override. The descriptor suppliers and the lazily built
 * service descriptor link the names used here to the protobuf schema in
 * GlobalSettingsServiceOuterClass.
 */
package com.vallalor.core.configuration;

public final class GlobalSettingsServiceGrpc {

  /**
   * The private constructor stops instances being made, so the class only holds static members.
   */
  private GlobalSettingsServiceGrpc() {}

  /**
   * The method descriptors below build their full names from this name.
   */
  public static final String SERVICE_NAME = "com.vallalor.core.configuration.GlobalSettingsService";

  // Static method descriptors that strictly reflect the proto.
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GlobalSettingsServiceOuterClass.GetBooleanRequest,
      GlobalSettingsServiceOuterClass.GetBooleanResponse> METHOD_GET_BOOLEAN =
      io.grpc.MethodDescriptor.<GlobalSettingsServiceOuterClass.GetBooleanRequest, GlobalSettingsServiceOuterClass.GetBooleanResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
              SERVICE_NAME, "GetBoolean"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GlobalSettingsServiceOuterClass.GetBooleanRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GlobalSettingsServiceOuterClass.GetBooleanResponse.getDefaultInstance()))
          .setSchemaDescriptor(new GlobalSettingsServiceMethodDescriptorSupplier("GetBoolean"))
          .build();
  /**
   * Built the same way as METHOD_GET_BOOLEAN. generateFullMethodName joins SERVICE_NAME and the
   * method name with a slash, giving
   * "com.vallalor.core.configuration.GlobalSettingsService/SetBoolean". The marshallers use the
   * message types' default instances to parse and serialize request and response bytes.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<GlobalSettingsServiceOuterClass.SetBooleanRequest,
      GlobalSettingsServiceOuterClass.SetBooleanResponse> METHOD_SET_BOOLEAN =
      io.grpc.MethodDescriptor.<GlobalSettingsServiceOuterClass.SetBooleanRequest, GlobalSettingsServiceOuterClass.SetBooleanResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
              SERVICE_NAME, "SetBoolean"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GlobalSettingsServiceOuterClass.SetBooleanRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              GlobalSettingsServiceOuterClass.SetBooleanResponse.getDefaultInstance()))
          .setSchemaDescriptor(new GlobalSettingsServiceMethodDescriptorSupplier("SetBoolean"))
          .build();

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static GlobalSettingsServiceStub newStub(io.grpc.Channel channel) {
    // The stub starts with default CallOptions. Copies with a deadline or other options come from
    // AbstractStub's with methods, which call build below.
    return new GlobalSettingsServiceStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static GlobalSettingsServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Calls on this stub wait on the calling thread and report failure by throwing
    // StatusRuntimeException.
    return new GlobalSettingsServiceBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static GlobalSettingsServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Each call on this stub returns at once with a ListenableFuture that completes with the
    // response or fails with the call's status.
    return new GlobalSettingsServiceFutureStub(channel);
  }

  /**
   * Implementations extend this class and override getBoolean and setBoolean. A handler left as is
   * rejects every call with UNIMPLEMENTED.
   */
  public static abstract class GlobalSettingsServiceImplBase implements io.grpc.BindableService {

    public void getBoolean(GlobalSettingsServiceOuterClass.GetBooleanRequest request,
        io.grpc.stub.StreamObserver<GlobalSettingsServiceOuterClass.GetBooleanResponse> responseObserver) {
      // The call ends with UNIMPLEMENTED status, and onNext is never called on responseObserver.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_BOOLEAN, responseObserver);
    }

    public void setBoolean(GlobalSettingsServiceOuterClass.SetBooleanRequest request,
        io.grpc.stub.StreamObserver<GlobalSettingsServiceOuterClass.SetBooleanResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_SET_BOOLEAN, responseObserver);
    }

    /**
     * Declared final so subclasses cannot change how handlers are wired. Each method added here
     * pairs a descriptor with a MethodHandlers id, and that pair must match the request and
     * response types that MethodHandlers.invoke casts to. A method added here must also be listed
     * in getServiceDescriptor.
     */
    @Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_GET_BOOLEAN,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                GlobalSettingsServiceOuterClass.GetBooleanRequest,
                GlobalSettingsServiceOuterClass.GetBooleanResponse>(
                  this, METHODID_GET_BOOLEAN)))
          .addMethod(
            METHOD_SET_BOOLEAN,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                GlobalSettingsServiceOuterClass.SetBooleanRequest,
                GlobalSettingsServiceOuterClass.SetBooleanResponse>(
                  this, METHODID_SET_BOOLEAN)))
          .build();
    }
  }

  /**
   * Asynchronous client. Results arrive through StreamObserver callbacks rather than return
   * values.
   */
  public static final class GlobalSettingsServiceStub extends io.grpc.stub.AbstractStub<GlobalSettingsServiceStub> {
    private GlobalSettingsServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    private GlobalSettingsServiceStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this whenever a with method makes a new stub. The new stub shares the
     * channel, and only the options differ.
     */
    @Override
    protected GlobalSettingsServiceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new GlobalSettingsServiceStub(channel, callOptions);
    }

    /**
     * Returns as soon as the call starts. The response, or an error, comes later on
     * responseObserver.
     */
    public void getBoolean(GlobalSettingsServiceOuterClass.GetBooleanRequest request,
        io.grpc.stub.StreamObserver<GlobalSettingsServiceOuterClass.GetBooleanResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_GET_BOOLEAN, getCallOptions()), request, responseObserver);
    }

    public void setBoolean(GlobalSettingsServiceOuterClass.SetBooleanRequest request,
        io.grpc.stub.StreamObserver<GlobalSettingsServiceOuterClass.SetBooleanResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_SET_BOOLEAN, getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking client. Each method holds the calling thread until the single response arrives.
   */
  public static final class GlobalSettingsServiceBlockingStub extends io.grpc.stub.AbstractStub<GlobalSettingsServiceBlockingStub> {
    private GlobalSettingsServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private GlobalSettingsServiceBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Same role as GlobalSettingsServiceStub.build. It keeps derived stubs blocking.
     */
    @Override
    protected GlobalSettingsServiceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new GlobalSettingsServiceBlockingStub(channel, callOptions);
    }

    /**
     * Sends the request and waits. It returns the response or throws if the call ends with a
     * non-OK status.
     */
    public GlobalSettingsServiceOuterClass.GetBooleanResponse getBoolean(GlobalSettingsServiceOuterClass.GetBooleanRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_GET_BOOLEAN, getCallOptions(), request);
    }

    public GlobalSettingsServiceOuterClass.SetBooleanResponse setBoolean(GlobalSettingsServiceOuterClass.SetBooleanRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_SET_BOOLEAN, getCallOptions(), request);
    }
  }

  /**
   * Future-based client, for unary calls only.
   */
  public static final class GlobalSettingsServiceFutureStub extends io.grpc.stub.AbstractStub<GlobalSettingsServiceFutureStub> {
    private GlobalSettingsServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private GlobalSettingsServiceFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected GlobalSettingsServiceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      // Same role as the other build overrides. It keeps derived stubs future-based.
      return new GlobalSettingsServiceFutureStub(channel, callOptions);
    }

    /**
     * The future fails with the call's status if the server reports an error.
     */
    public com.google.common.util.concurrent.ListenableFuture<GlobalSettingsServiceOuterClass.GetBooleanResponse> getBoolean(
        GlobalSettingsServiceOuterClass.GetBooleanRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_GET_BOOLEAN, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GlobalSettingsServiceOuterClass.SetBooleanResponse> setBoolean(
        GlobalSettingsServiceOuterClass.SetBooleanRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_SET_BOOLEAN, getCallOptions()), request);
    }
  }

  /**
   * Ids that MethodHandlers.invoke switches on. Each must be unique and have a matching case
   * there, or invoke throws AssertionError.
   */
  private static final int METHODID_GET_BOOLEAN = 0;
  private static final int METHODID_SET_BOOLEAN = 1;

  /**
   * bindService makes one instance per method. It implements all four handler interfaces so one
   * class can serve any call type, but only the unary path is reached here.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The object whose handlers receive requests. bindService passes itself here.
     */
    private final GlobalSettingsServiceImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(GlobalSettingsServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Unary entry point. The unchecked casts hold because bindService gives each id the descriptor
     * with the same request and response types. For example, METHODID_SET_BOOLEAN is always paired
     * with METHOD_SET_BOOLEAN.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_GET_BOOLEAN:
          serviceImpl.getBoolean((GlobalSettingsServiceOuterClass.GetBooleanRequest) request,
              (io.grpc.stub.StreamObserver<GlobalSettingsServiceOuterClass.GetBooleanResponse>) responseObserver);
          break;
        case METHODID_SET_BOOLEAN:
          serviceImpl.setBoolean((GlobalSettingsServiceOuterClass.SetBooleanRequest) request,
              (io.grpc.stub.StreamObserver<GlobalSettingsServiceOuterClass.SetBooleanResponse>) responseObserver);
          break;
        // An id with no case can only come from wrong wiring, so it fails at once instead of being
        // ignored.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidi-streaming calls. The service has no such methods,
     * so every id falls through to the error.
     */
    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Supplies protobuf descriptors to gRPC so tools such as server reflection can read the schema.
   */
  private static abstract class GlobalSettingsServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    GlobalSettingsServiceBaseDescriptorSupplier() {}

    @Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return GlobalSettingsServiceOuterClass.getDescriptor();
    }

    @Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks up the service by its short name inside the proto file, not by the full
      // SERVICE_NAME.
      return getFileDescriptor().findServiceByName("GlobalSettingsService");
    }
  }

  /**
   * Used as the schema descriptor of the whole service. It adds nothing to the base supplier.
   */
  private static final class GlobalSettingsServiceFileDescriptorSupplier
      extends GlobalSettingsServiceBaseDescriptorSupplier {
    GlobalSettingsServiceFileDescriptorSupplier() {}
  }

  /**
   * One instance is attached to each method descriptor, holding that method's proto name.
   */
  private static final class GlobalSettingsServiceMethodDescriptorSupplier
      extends GlobalSettingsServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    GlobalSettingsServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Protobuf's findMethodByName returns null if no method with this name exists in the
      // service.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * volatile makes the unlocked read in getServiceDescriptor see the fully built object published
   * by another thread.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the descriptor once and returns the same instance after that, using double-checked
   * locking.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // A fast path that reads the field without taking the lock.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (GlobalSettingsServiceGrpc.class) {
        // Read again under the lock, because another thread may have built the descriptor since
        // the first check.
        result = serviceDescriptor;
        if (result == null) {
          // Lists both method descriptors under SERVICE_NAME. The ServerServiceDefinition in
          // bindService is built against this descriptor.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new GlobalSettingsServiceFileDescriptorSupplier())
              .addMethod(METHOD_GET_BOOLEAN)
              .addMethod(METHOD_SET_BOOLEAN)
              .build();
        }
      }
    }
    return result;
  }
}
