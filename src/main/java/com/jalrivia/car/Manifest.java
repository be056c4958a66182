package com.jalrivia.car;

public final class Manifest {
  public static final class permission {
    /**
     * This permission name is scoped under the app's package, com.jalrivia.car.
     */
    public static final String JPUSH_MESSAGE = "com.jalrivia.car.permission.JPUSH_MESSAGE";
  }
}
