# ShizuWall's persistent root helper (FileLocations.executableFile), run under su by
# RootHelperLauncher: it prints READY, then answers each command line with one line.
# `fw-chain 1|0` switches the firewall chain and answers OK; any other line answers an Error line.
echo READY
while read -r command arg; do
  case "$command $arg" in
    "fw-chain 1") enabled=true ;;
    "fw-chain 0") enabled=false ;;
    *) echo "Error: unknown command: $command $arg"; continue ;;
  esac
  if cmd connectivity set-chain3-enabled $enabled >/dev/null 2>&1; then echo OK; else echo "Error: fw-chain $arg failed"; fi
done
