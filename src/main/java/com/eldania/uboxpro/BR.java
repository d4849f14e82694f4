package com.eldania.uboxpro;

/**
 * Data binding variable ids of the app's layouts (what the databinding compiler would make). Each
 * module package's BR class extends this one, so every package sees the same ids.
 */
public class BR {
  public static final int _all = 0;

  public static final int AddCameraInfoVM = 1;

  public static final int AddFailVM = 2;

  public static final int AddReadyVM = 3;

  public static final int AddWifiPasswordVM = 4;

  public static final int ApnInfoVM = 5;

  public static final int CaptureVM = 6;

  public static final int CheckWifiVM = 7;

  public static final int ConnectWirelessVM = 8;

  public static final int QrCodeApnVM = 9;

  public static final int QrCodeShareInfoVM = 10;

  public static final int ResetVM = 11;

  public static final int SwitchCountryVM = 12;

  public static final int WebHelpVM = 13;

  public static final int checkWifiVM = 14;

  public static final int inputWifiVM = 15;

  public static final int viewModel = 16;
}
