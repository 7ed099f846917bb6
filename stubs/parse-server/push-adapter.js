// Stand-in for the push services (FCM/APNs behind Parse's push adapter): nothing is delivered
// to a phone; each push is marked sent (Parse Server records it in _PushStatus) and its payload
// is appended with the target installations as one JSON line to a file.
const fs = require('fs');
const path = require('path');

class FilePushAdapter {
  constructor(file) {
    this.file = file;
  }

  getValidPushTypes() {
    return ['android', 'ios'];
  }

  send(body, installations, pushStatusId) {
    const record = {
      date: new Date().toISOString(),
      pushStatus: pushStatusId,
      data: body.data,
      installations: installations.map(i => ({
        objectId: i.objectId,
        installationId: i.installationId,
        deviceType: i.deviceType,
        user: i.user && i.user.objectId,
      })),
    };
    fs.mkdirSync(path.dirname(this.file), { recursive: true });
    fs.appendFileSync(this.file, JSON.stringify(record) + '\n');
    return Promise.resolve(
      installations.map(i => ({
        transmitted: true,
        device: { deviceType: i.deviceType || 'android', deviceToken: i.deviceToken },
      }))
    );
  }
}

module.exports = FilePushAdapter;
