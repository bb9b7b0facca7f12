# ShizuWall's helper daemon launcher, run by the shell user through wireless ADB:
#   sh shizuwall_daemon.sh <the app's APK> <token>
# Starts the daemon class from the APK with app_process, detached from the ADB shell.
CLASSPATH="$1" nohup app_process /system/bin com.norlavik.shizuwall.daemon.SystemDaemon "$2" >/dev/null 2>&1 &
