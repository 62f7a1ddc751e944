/*
 * Declares a Binder interface for controlling analysis from another process: RemoteAnalysisStub
 * receives transactions on the service side, decodes each by code and calls the matching abstract
 * method, which a subclass implements. Every call checks the interface token, reads its arguments
 * in a fixed order, and writes a no-exception header before any result.
 */
package com.dorvinex.analysis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface RemoteAnalysis extends IInterface {

    abstract class RemoteAnalysisStub extends Binder implements RemoteAnalysis {
        /**
         * These codes must match those written by the calling side; unknown codes fall through to
         * Binder.onTransact.
         */
        static final int TRANSACTION_startAnalysis = 1;
        static final int TRANSACTION_getPvLines = 2;
        static final int TRANSACTION_stopAnalysis = 3;
        static final int TRANSACTION_destroyRemoteEngine = 4;

        /**
         * Construct the stub at attach it to the interface.
         */
        public RemoteAnalysisStub() {
            // Registering the descriptor lets queryLocalInterface return this object directly to
            // callers in the same process.
            this.attachInterface(this, "com.dorvinex.analysis.IRemoteAnalysis");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code,
                Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers descriptor queries with the same token that each call enforces.
                    reply.writeString("com.dorvinex.analysis.IRemoteAnalysis");
                    return true;
                }

                case TRANSACTION_startAnalysis: {
                    // enforceInterface throws SecurityException when the token differs; the
                    // arguments then follow in the order position, depth, mode.
                    data.enforceInterface("com.dorvinex.analysis.IRemoteAnalysis");
                    String position = data.readString();
                    int depth = data.readInt();
                    String mode = data.readString();
                    this.startAnalysis(position, depth, mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopAnalysis: {
                    data.enforceInterface("com.dorvinex.analysis.IRemoteAnalysis");
                    this.stopAnalysis();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPvLines: {
                    data.enforceInterface("com.dorvinex.analysis.IRemoteAnalysis");
                    List<String> line = this.getPvLines();
                    reply.writeNoException();
                    // The list follows the no-exception header, so the caller reads the header
                    // first.
                    reply.writeStringList(line);
                    return true;
                }
                case TRANSACTION_destroyRemoteEngine: {
                    data.enforceInterface("com.dorvinex.analysis.IRemoteAnalysis");
                    this.destroyRemoteEngine();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    void startAnalysis(String position, int depth, String mode) throws RemoteException;

    void stopAnalysis() throws RemoteException;

    void destroyRemoteEngine() throws RemoteException;

    List<String> getPvLines() throws RemoteException;
}
