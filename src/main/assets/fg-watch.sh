# The foreground watch of the root mode (DaemonFiles.watcherFile): prints a line fg:<package> of
# the app in front each time it changes, as the daemon's fg-watch does.
last=
while true; do
  pkg=$(dumpsys activity activities | sed -n 's/.*ResumedActivity[:=] *ActivityRecord{[^ ]* u[0-9]* \([^/ ]*\)\/.*/\1/p' | head -n 1)
  if [ -n "$pkg" ] && [ "$pkg" != "$last" ]; then echo "fg:$pkg"; last=$pkg; fi
  sleep 1
done
