parcelable android.bluetooth.BluetoothDevice;
parcelable android.view.Surface;
