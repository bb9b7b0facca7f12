# The foreground watch of the root mode (DaemonFiles.watcherFile): prints the package of the app
# in front, one line each time it changes.
last=
while true; do
  pkg=$(dumpsys activity activities | sed -n 's/.*ResumedActivity[:=] *ActivityRecord{[^ ]* u[0-9]* \([^/ ]*\)\/.*/\1/p' | head -n 1)
  if [ -n "$pkg" ] && [ "$pkg" != "$last" ]; then echo "$pkg"; last=$pkg; fi
  sleep 1
done
